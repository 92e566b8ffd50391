/*
 * Base for classes that call the server: the constructors set up a RemoteHelper with the given
 * context and timeout, and a Gson that reads and writes dates as yyyy-MM-dd'T'HH:mm:ss.SSSZ.
 * Subclasses use these protected fields, and getIdentity reads the identity from the KassandraApp
 * singleton.
 */
package sk.zalriro.kassandra.remote.base;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import sk.zalriro.kassandra.KassandraApp;
import sk.zalriro.kassandra.util.RemoteHelper;

public abstract class Remote {

    protected RemoteHelper remote;
    protected Gson gson;
    protected Context context;

    // Constants
    public static final String GSON_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    public Remote(Context context, Integer timeout) {
        this.context = context;
        remote = new RemoteHelper(context, timeout);
        gson = new GsonBuilder().setDateFormat(Remote.GSON_DATE_FORMAT).create();
    }

    public Remote(Context context) {
        this(context, null);
    }

    protected String getIdentity() {
        return KassandraApp.getInstance().getIdentity();
    }

    public RemoteHelper getRemote() {
        return remote;
    }
}
