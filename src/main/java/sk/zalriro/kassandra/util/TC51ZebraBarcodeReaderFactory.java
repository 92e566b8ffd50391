/*
 * Connects to the EMDK barcode scanner and can echo each scan as a toast. init asks EMDKManager
 * for a manager asynchronously; onOpened then takes the default scanner, enables it and registers
 * the data listener. release stops reading, disables the scanner and releases the barcode feature
 * but keeps the manager, while onClosed also releases and drops the manager. init must be called
 * first, and nothing scans until onOpened runs.
 */
package sk.zalriro.kassandra.util;

import android.content.Context;
import android.os.Build;

import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.EMDKResults;
import com.symbol.emdk.barcode.BarcodeManager;
import com.symbol.emdk.barcode.ScanDataCollection;
import com.symbol.emdk.barcode.Scanner;
import com.symbol.emdk.barcode.ScannerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TC51ZebraBarcodeReaderFactory implements EMDKManager.EMDKListener {
	protected Logger logger = LoggerFactory.getLogger(this.getClass());

	public static final String TC51_ZEBRA_DEVICE_MODEL = "TC51";
	
	private EMDKManager emdkManager;

	private BarcodeManager barcodeManager;

	private Scanner scanner;

	private Context context;

	/**
	 * When true, each decoded string of every scan is shown as an info toast; otherwise scans
	 * arrive and are ignored.
	 */
	private boolean showToastOnRead = false;
	
	public TC51ZebraBarcodeReaderFactory(Context context, boolean showToastOnRead) {
		super();
		
		this.context = context;
		this.showToastOnRead = showToastOnRead;
	}

	public void init() {
		EMDKResults results = EMDKManager.getEMDKManager(context.getApplicationContext(), this);

        // A failed request is only logged, so onOpened never runs and scanner stays null.
        if (results.statusCode != EMDKResults.STATUS_CODE.SUCCESS) {
            logger.error("Could not create 'TC51ZebraBarcodeReaderFactory'.");
        }
	}
	
	public void release() {
		try {
			if (scanner!=null) {
	            scanner.cancelRead();
	            scanner.disable();
			    // The listener is removed after reading is cancelled and the scanner disabled;
			    // scanner is nulled so a later release skips this block.
			    scanner.removeDataListener(listener);
            	scanner = null;        
			}
			
			if (emdkManager != null) {
            	emdkManager.release(EMDKManager.FEATURE_TYPE.BARCODE);
			}
        } catch (ScannerException e) {
        	logger.error(e.getMessage(), e);
        	
        	ToastUtils.toastError(e.getMessage());
        }
	}

	private Scanner.DataListener listener = new Scanner.DataListener() {
		@Override
		public void onData(ScanDataCollection scanDataCollection) {
			if (showToastOnRead) {
				for (ScanDataCollection.ScanData scanData : scanDataCollection.getScanData()) {
					ToastUtils.toastInfo(scanData.getData());
				}
			}
		}
	};
	
	
	/**
	 * Exact, case-sensitive comparison of Build.MODEL with "TC51".
	 */
	public static boolean isTC51ZebraDevice() {
		return Build.MODEL.equals("TC51");
	}
	
	@Override
	public void onOpened(EMDKManager emdkManager) {
		this.emdkManager = emdkManager;
		
		//Get the feature object such as BarcodeManager object for accessing the feature.

        barcodeManager = (BarcodeManager) emdkManager.getInstance(EMDKManager.FEATURE_TYPE.BARCODE);

        //Get default scanner defined on the device
        scanner = barcodeManager.getDevice(BarcodeManager.DeviceIdentifier.DEFAULT);

        try {
            //Enable the scanner
        	scanner.enable();
        	scanner.addDataListener(listener);
        } catch (ScannerException e) {
        	logger.error(e.getMessage(), e);
        	
        	ToastUtils.toastError(e.getMessage());
        }
	}

	@Override
	public void onClosed() {
		release();
		
		barcodeManager = null;
		
		emdkManager.release();
        emdkManager = null;        
	}
}
