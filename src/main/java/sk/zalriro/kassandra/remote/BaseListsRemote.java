/*
 * Downloads reference lists from the server's BaseLists endpoints: cashdesks, users, areas,
 * tables, courses, PLUs, categories, notes and devices. Apart from the device code, each method
 * has remote decode the reply as an array of the model type and copies it into a new LinkedList. A
 * null reply becomes a null return, so callers must tell null apart from an empty list. Every call
 * except getPluList sends only the device identity. These calls use remoteCallReturnObject and
 * declare no checked exception.
 */
package sk.zalriro.kassandra.remote;

import android.content.Context;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import sk.zalriro.kassandra.model.Area;
import sk.zalriro.kassandra.model.AreaHidden;
import sk.zalriro.kassandra.model.AreaOrder;
import sk.zalriro.kassandra.model.Cashdesk;
import sk.zalriro.kassandra.model.CashdeskUser;
import sk.zalriro.kassandra.model.Course;
import sk.zalriro.kassandra.model.CoursePluCategory;
import sk.zalriro.kassandra.model.Device;
import sk.zalriro.kassandra.model.HappyHours;
import sk.zalriro.kassandra.model.Note;
import sk.zalriro.kassandra.model.Plu;
import sk.zalriro.kassandra.model.PluCategory;
import sk.zalriro.kassandra.model.PluListRequest;
import sk.zalriro.kassandra.model.TableOnArea;
import sk.zalriro.kassandra.model.User;
import sk.zalriro.kassandra.remote.base.Remote;

public class BaseListsRemote extends Remote {

	/**
	 * Path prefix; each endpoint is BASE_URL, a slash and the method name, for example
	 * BaseLists/getCashdeskList.
	 */
	public final static String BASE_URL = "BaseLists";
	
	public BaseListsRemote(Context context) {
		super(context);
	}

	/**
	 * Lets callers choose the timeout passed to Remote; the one-argument constructor leaves it to
	 * Remote.
	 */
	public BaseListsRemote(Context context, int timeout) {
		super(context, timeout);
	}

	/**
	 * Takes the raw reply text and parses it with gson as a JSON string, so a quoted reply "ABC"
	 * yields ABC without quotes. A null reply returns null without parsing.
	 */
	public String getDeviceCode() {
		String resp = remote.remoteCallReturnString(BASE_URL + "/getDeviceCode", getIdentity());
		return resp != null ? gson.fromJson(resp, String.class) : null;
	}

	public List<Cashdesk> getCashdeskList() {
	    Cashdesk[] arrCashdesk = (Cashdesk[])remote.remoteCallReturnObject(BASE_URL + "/getCashdeskList", Cashdesk[].class, getIdentity());
		// Arrays.asList alone gives a fixed-size view of the array; copying it into a LinkedList
		// lets callers add and remove items.
		return arrCashdesk != null ? new LinkedList<Cashdesk>(Arrays.asList(arrCashdesk)) : null;
	}

	public List<CashdeskUser> getCashdeskUserList() {
	    CashdeskUser[] arrCashdeskUser = (CashdeskUser[])remote.remoteCallReturnObject(BASE_URL + "/getCashdeskUserList", CashdeskUser[].class, getIdentity());
		return arrCashdeskUser != null ? new LinkedList<CashdeskUser>(Arrays.asList(arrCashdeskUser)) : null;
	}

	public List<User> getUserList() {
	    User[] arrUser = (User[])remote.remoteCallReturnObject(BASE_URL + "/getUserList", User[].class, getIdentity());
		return arrUser != null ? new LinkedList<User>(Arrays.asList(arrUser)) : null;
	}

	public List<Area> getAreaList() {
	    Area[] arrArea = (Area[])remote.remoteCallReturnObject(BASE_URL + "/getAreaList", Area[].class, getIdentity());
		return arrArea != null ? new LinkedList<Area>(Arrays.asList(arrArea)) : null;
	}
	
	public List<AreaHidden> getAreaHiddenList() {
	    AreaHidden[] arrAreaHidden = (AreaHidden[])remote.remoteCallReturnObject(BASE_URL + "/getAreaHiddenList", AreaHidden[].class, getIdentity());
		return arrAreaHidden != null ? new LinkedList<AreaHidden>(Arrays.asList(arrAreaHidden)) : null;
	}

	public List<AreaOrder> getAreaOrderList() {
	    AreaOrder[] arrAreaOrdeer = (AreaOrder[])remote.remoteCallReturnObject(BASE_URL + "/getAreaOrderList", AreaOrder[].class, getIdentity());
		return arrAreaOrdeer != null ? new LinkedList<AreaOrder>(Arrays.asList(arrAreaOrdeer)) : null;
	}

	public List<TableOnArea> getTableOnAreaList() {
	    TableOnArea[] arrTableOnArea = (TableOnArea[])remote.remoteCallReturnObject(BASE_URL + "/getTableOnAreaList", TableOnArea[].class, getIdentity());
		return arrTableOnArea != null ? new LinkedList<TableOnArea>(Arrays.asList(arrTableOnArea)) : null;
	}

	public List<Course> getCourseList() {
	    Course[] arrCourse = (Course[])remote.remoteCallReturnObject(BASE_URL + "/getCourseList", Course[].class, getIdentity());
		return arrCourse != null ? new LinkedList<Course>(Arrays.asList(arrCourse)) : null;
	}

	public List<HappyHours> getHappyHoursList() {
	    HappyHours[] arrHappyHours = (HappyHours[])remote.remoteCallReturnObject(BASE_URL + "/getHappyHoursList", HappyHours[].class, getIdentity());
		return arrHappyHours != null ? new LinkedList<HappyHours>(Arrays.asList(arrHappyHours)) : null;
	}

	/**
	 * The only paged list. pageNum and pageCount travel with the identity in a PluListRequest, and
	 * the server decides what each page holds. Like the other lists, a null reply returns null.
	 */
	public List<Plu> getPluList(int pageNum, int pageCount) {
		PluListRequest request = new PluListRequest();
		request.setIdentity(getIdentity());
		request.setPageNum(pageNum);
		request.setPageCount(pageCount);

		Plu[] arrPlu = (Plu[])remote.remoteCallReturnObject(BASE_URL + "/getPluList", Plu[].class, request);
		return arrPlu != null ? new LinkedList<Plu>(Arrays.asList(arrPlu)) : null;
	}

	public List<PluCategory> getPluCategoryList() {
	    PluCategory[] arrPluCategory = (PluCategory[])remote.remoteCallReturnObject(BASE_URL + "/getPluCategoryList", PluCategory[].class, getIdentity());
		return arrPluCategory != null ? new LinkedList<PluCategory>(Arrays.asList(arrPluCategory)) : null;
	}

	public List<CoursePluCategory> getCoursePluCategoryList() {
	    CoursePluCategory[] arrCoursePluCategory = (CoursePluCategory[])remote.remoteCallReturnObject(BASE_URL + "/getCoursePluCategoryList", CoursePluCategory[].class, getIdentity());
		return arrCoursePluCategory != null ? new LinkedList<CoursePluCategory>(Arrays.asList(arrCoursePluCategory)) : null;
	}

	public List<Note> getNoteOptionsList() {
	    Note[] arrNote = (Note[])remote.remoteCallReturnObject(BASE_URL + "/getNoteOptionsList", Note[].class, getIdentity());
		return arrNote != null ? new LinkedList<Note>(Arrays.asList(arrNote)) : null;
	}

	public List<Device> getDeviceList() {
	    Device[] arr = (Device[])remote.remoteCallReturnObject(BASE_URL + "/getDeviceList", Device[].class, getIdentity());
		return arr != null ? new LinkedList<Device>(Arrays.asList(arr)) : null;
	}

	/**
	 * Same User array decoding as getUserList, but from the getUserListForSpinner endpoint.
	 */
	public List<User> getUserListForSpinner() {
	    User[] arrUser = (User[])remote.remoteCallReturnObject(BASE_URL + "/getUserListForSpinner", User[].class, getIdentity());
		return arrUser != null ? new LinkedList<User>(Arrays.asList(arrUser)) : null;
	}
	
}
