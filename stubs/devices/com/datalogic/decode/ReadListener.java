// Stand-in for the Datalogic device SDK interface com.datalogic.decode.ReadListener: no such device here;
// only the callback the app implements.
package com.datalogic.decode;

public interface ReadListener {

	void onRead(DecodeResult decodeResult);
}
