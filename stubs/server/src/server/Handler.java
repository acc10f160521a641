// Part of the backend stand-in: one API method or operator route.
package server;

import com.google.gson.JsonObject;

public interface Handler {
    JsonObject handle(Req r) throws Exception;
}
