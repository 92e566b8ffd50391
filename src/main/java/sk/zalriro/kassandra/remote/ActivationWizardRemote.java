/*
 * Calls the server's ActivationWizard endpoints with a manager's credentials. Each method builds a
 * request with the device identity from the Remote base plus the user name and password. It posts
 * the request to BASE_URL plus the method path and casts the decoded reply. Every call goes
 * through remoteCallReturnObjectAndThrow and declares IOException, which callers must handle.
 */
package sk.zalriro.kassandra.remote;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import sk.zalriro.kassandra.model.ActivationWizardCashdesks;
import sk.zalriro.kassandra.model.AllowDeviceRequest;
import sk.zalriro.kassandra.model.ReturnMessage;
import sk.zalriro.kassandra.model.UserRequest;
import sk.zalriro.kassandra.remote.base.Remote;

public class ActivationWizardRemote extends Remote {
	/**
	 * Path prefix; each endpoint is BASE_URL, a slash and the method name, for example
	 * ActivationWizard/checkManagerUser.
	 */
	public final static String BASE_URL = "ActivationWizard";
	
	public ActivationWizardRemote(Context context) {
		super(context);
	}
	
	/**
	 * Sends a UserRequest; the other three methods send an AllowDeviceRequest.
	 */
	public ReturnMessage checkManagerUser(String userName, String password) throws IOException {
		UserRequest request = new UserRequest();
		request.setIdentity(getIdentity());
		request.setUserName(userName);
		request.setPassword(password);

		return (ReturnMessage)remote.remoteCallReturnObjectAndThrow(BASE_URL + "/checkManagerUser", ReturnMessage.class, request);
	}

	public ReturnMessage storeAndAllowKassandraDevice(String userName, String password) throws IOException {
		AllowDeviceRequest request = new AllowDeviceRequest();
		request.setIdentity(getIdentity());
		request.setUserName(userName);
		request.setPassword(password);

		return (ReturnMessage)remote.remoteCallReturnObjectAndThrow(BASE_URL + "/storeAndAllowKassandraDevice", ReturnMessage.class, request);
	}

	public ActivationWizardCashdesks getCashdesksForDevice(String userName, String password) throws IOException {
		AllowDeviceRequest request = new AllowDeviceRequest();
		request.setIdentity(getIdentity());
		request.setUserName(userName);
		request.setPassword(password);

		return (ActivationWizardCashdesks)remote.remoteCallReturnObjectAndThrow(BASE_URL + "/getCashdesksForDevice", ActivationWizardCashdesks.class, request);
	}

	/**
	 * The only call here that also sends the list of cashdesk IDs to assign to this device.
	 */
	public ReturnMessage assignCashdesksForDevice(String userName, String password, List<Long> assignedCashdeskIds) throws IOException {
		AllowDeviceRequest request = new AllowDeviceRequest();
		request.setIdentity(getIdentity());
		request.setUserName(userName);
		request.setPassword(password);
		request.setAssignedCashdeskIds(assignedCashdeskIds);

		return (ReturnMessage)remote.remoteCallReturnObjectAndThrow(BASE_URL + "/assignCashdesksForDevice", ReturnMessage.class, request);
	}
	
}
