/*
 * Holds one set of client settings as a serializable bean, with every setting stored as a String
 * and a Date marking the last change. Each SETT_ constant, and CHANGED_AT, spells exactly the name
 * of the field it stands for, so code can refer to a setting by name. The getters and setters only
 * read and write their field, so values are never parsed, checked or defaulted here.
 * Numeric-looking or flag-looking settings must be converted by whoever reads them, and any of
 * them may be null until set.
 */
package sk.zalriro.kassandra.model;

import java.io.Serializable;
import java.util.Date;

import sk.zalriro.kassandra.model.base.BaseModelObject;

/**
 * Also extends BaseModelObject, so anything that base class adds comes along. Being Serializable,
 * the class must keep its field types serializable: String and Date both are.
 */
public class KassandraSettings extends BaseModelObject implements Serializable {

    /**
     * Fixed at 1, so serialized copies written before a field change still deserialize. That means
     * renaming or retyping a field can silently drop its value instead of failing.
     */
    private static final long serialVersionUID = 1L;

    /**
     * There are seventeen SETT_ keys, one for each String field. The order of the keys differs
     * from the order of the fields below, but each value matches a field name letter for letter. A
     * new setting needs both a field and a key with that same spelling, or lookups by name will
     * miss it.
     */
    public static final String SETT_AUTOSELECTION_COURSE = "autoselectionCourse";
    public static final String SETT_PLU_SEARCH_SEARCH_TYPE = "pluSearchSearchType";
    public static final String SETT_PLU_SEARCH_MIN_NUMBER_OF_CHARS = "pluSearchMinNumberOfChars";
    public static final String SETT_PLU_SEARCH_PREFIX_SEARCHING = "pluSearchPrefixSearching";
    public static final String SETT_SYNCHRO_SERVICE_INTERVAL = "synchroServiceInterval";
    public static final String SETT_THREAD_COUNT_IN_ONE_INTERVAL = "threadCountInOneInterval";
    public static final String SETT_AUTOSTART_SYNCHRO_SERVICE = "autostartSynchroService";
    public static final String SETT_SYNCHRO_SERVICE_NOTIFICATION_ON_ACTION_BAR = "synchroServiceNotificationOnActionBar";
    public static final String SETT_BLUETOOTH_DEVICE_CHIP_READING = "bluetoothDeviceChipReading";
    public static final String SETT_BLUETOOTH_DEVICE_REVERSE_CHIP_NUMBER = "bluetoothDeviceReverseChipNumber";
    public static final String SETT_MAX_BILL_COUNT_IN_PROGRESS = "maxBillCountInProgress";
    public static final String SETT_DISPLAY_PLU_CODE_IN_BILL_ITEM = "displayPluCodeInBillItem";
    public static final String SETT_SYNCHRO_SERVICE_OPENED_BILL_CHANGES_ALLOW_NOTIFICATIONS = "synchroServiceOpenedBillChangesAllowNotifications";
    public static final String SETT_SYNCHRO_SERVICE_OPENED_BILL_CHANGES_PLAY_SOUND = "synchroServiceOpenedBillChangesPlaySound";
    public static final String SETT_SYNCHRO_SERVICE_OPENED_BILL_CHANGES_VIBRATE = "synchroServiceOpenedBillChangesVibrate";
    public static final String SETT_EXIST_BILLS_SHOW_ALSO_BILLS_FROM_EXTERNAL_SYSTEMS = "existBillsShowAlsoBillsFromExternalSystems";
    public static final String SETT_OFFER_DEFAULT_NOTES = "offerDefaultNotes";
    
    /**
     * This key names the changedAt field and sits apart from the SETT_ keys because it is a
     * timestamp rather than a setting.
     */
    public static final String CHANGED_AT = "changedAt";

    /**
     * Every setting is a String regardless of meaning. A null value means the setting was never
     * assigned on this instance.
     */
    private String autoselectionCourse;
    private String pluSearchSearchType;
    /**
     * This count is stored as text, so a caller needing a number must parse it and handle null or
     * non-numeric text itself.
     */
    private String pluSearchMinNumberOfChars;
    private String pluSearchPrefixSearching;
    /**
     * Like the other counts and intervals, this one has no unit or range enforced here.
     */
    private String synchroServiceInterval;
    private String autostartSynchroService;
    private String synchroServiceNotificationOnActionBar;
    private String threadCountInOneInterval;
    private String bluetoothDeviceChipReading;
    private String bluetoothDeviceReverseChipNumber;
    private String maxBillCountInProgress;
    private String displayPluCodeInBillItem;
    private String synchroServiceOpenedBillChangesAllowNotifications;
    private String synchroServiceOpenedBillChangesPlaySound;
    private String synchroServiceOpenedBillChangesVibrate;
    private String existBillsShowAlsoBillsFromExternalSystems;
    private String offerDefaultNotes;
    /**
     * This is the only non-String field, and it has no SETT_ key of its own, only CHANGED_AT.
     */
    private Date changedAt;

    /**
     * Hands back the stored Date object itself, so changing it through the returned reference
     * changes this bean too.
     */
    public Date getChangedAt() {
        return changedAt;
    }

    /**
     * Keeps the caller's Date instance as given, with null allowed, so later changes to that
     * instance show through here.
     */
    public void setChangedAt(Date changedAt) {
        this.changedAt = changedAt;
    }

    public String getAutoselectionCourse() {
        return this.autoselectionCourse;
    }

    /**
     * Like every setter here, this stores the value as given, with null or empty text allowed.
     */
    public void setAutoselectionCourse(String autoselectionCourse) {
        this.autoselectionCourse = autoselectionCourse;
    }

    public String getPluSearchSearchType() {
        return pluSearchSearchType;
    }

    public void setPluSearchSearchType(String pluSearchSearchType) {
        this.pluSearchSearchType = pluSearchSearchType;
    }

    public String getPluSearchMinNumberOfChars() {
        return pluSearchMinNumberOfChars;
    }

    public void setPluSearchMinNumberOfChars(String pluSearchMinNumberOfChars) {
        this.pluSearchMinNumberOfChars = pluSearchMinNumberOfChars;
    }

    public String getPluSearchPrefixSearching() {
        return pluSearchPrefixSearching;
    }

    public void setPluSearchPrefixSearching(String pluSearchPrefixSearching) {
        this.pluSearchPrefixSearching = pluSearchPrefixSearching;
    }

    public String getSynchroServiceInterval() {
        return synchroServiceInterval;
    }

    public void setSynchroServiceInterval(String synchroServiceInterval) {
        this.synchroServiceInterval = synchroServiceInterval;
    }

    public String getMaxBillCountInProgress() {
        return maxBillCountInProgress;
    }

    public void setMaxBillCountInProgress(String maxBillCountInProgress) {
        this.maxBillCountInProgress = maxBillCountInProgress;
    }

    public String getThreadCountInOneInterval() {
        return threadCountInOneInterval;
    }

    public void setThreadCountInOneInterval(String threadCountInOneInterval) {
        this.threadCountInOneInterval = threadCountInOneInterval;
    }

    public String getAutostartSynchroService() {
        return autostartSynchroService;
    }

    public void setAutostartSynchroService(String autostartSynchroService) {
        this.autostartSynchroService = autostartSynchroService;
    }

    public String getSynchroServiceNotificationOnActionBar() {
        return synchroServiceNotificationOnActionBar;
    }

    public void setSynchroServiceNotificationOnActionBar(String synchroServiceNotificationOnActionBar) {
        this.synchroServiceNotificationOnActionBar = synchroServiceNotificationOnActionBar;
    }

    public String getBluetoothDeviceChipReading() {
        return bluetoothDeviceChipReading;
    }

    public void setBluetoothDeviceChipReading(String bluetoothDeviceChipReading) {
        this.bluetoothDeviceChipReading = bluetoothDeviceChipReading;
    }

    public String getBluetoothDeviceReverseChipNumber() {
        return bluetoothDeviceReverseChipNumber;
    }

    public void setBluetoothDeviceReverseChipNumber(String bluetoothDeviceReverseChipNumber) {
        this.bluetoothDeviceReverseChipNumber = bluetoothDeviceReverseChipNumber;
    }

    public String getSynchroServiceOpenedBillChangesAllowNotifications() {
        return synchroServiceOpenedBillChangesAllowNotifications;
    }

    public void setSynchroServiceOpenedBillChangesAllowNotifications(String synchroServiceOpenedBillChangesAllowNotifications) {
        this.synchroServiceOpenedBillChangesAllowNotifications = synchroServiceOpenedBillChangesAllowNotifications;
    }

    public String getSynchroServiceOpenedBillChangesPlaySound() {
        return synchroServiceOpenedBillChangesPlaySound;
    }

    public void setSynchroServiceOpenedBillChangesPlaySound(String synchroServiceOpenedBillChangesPlaySound) {
        this.synchroServiceOpenedBillChangesPlaySound = synchroServiceOpenedBillChangesPlaySound;
    }

    public String getSynchroServiceOpenedBillChangesVibrate() {
        return synchroServiceOpenedBillChangesVibrate;
    }

    public void setSynchroServiceOpenedBillChangesVibrate(String synchroServiceOpenedBillChangesVibrate) {
        this.synchroServiceOpenedBillChangesVibrate = synchroServiceOpenedBillChangesVibrate;
    }

    public String getDisplayPluCodeInBillItem() {
        return displayPluCodeInBillItem;
    }

    public void setDisplayPluCodeInBillItem(String displayPluCodeInBillItem) {
        this.displayPluCodeInBillItem = displayPluCodeInBillItem;
    }

    public String getExistBillsShowAlsoBillsFromExternalSystems() {
        return existBillsShowAlsoBillsFromExternalSystems;
    }

    public void setExistBillsShowAlsoBillsFromExternalSystems(String existBillsShowAlsoBillsFromExternalSystems) {
        this.existBillsShowAlsoBillsFromExternalSystems = existBillsShowAlsoBillsFromExternalSystems;
    }

    public String getOfferDefaultNotes() {
        return offerDefaultNotes;
    }

    /**
     * This is the last of the setters, and like the rest it does no trimming or validation.
     */
    public void setOfferDefaultNotes(String offerDefaultNotes) {
        this.offerDefaultNotes = offerDefaultNotes;
    }
    
}
