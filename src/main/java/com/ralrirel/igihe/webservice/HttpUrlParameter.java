/*
 * Builds a form-encoded body: values go through String.valueOf and URLEncoder, names stay as they
 * are, and pairs follow HashMap order.
 */
package com.ralrirel.igihe.webservice;

import android.util.Log;

import java.net.URLEncoder;
import java.util.HashMap;

public class HttpUrlParameter extends HashMap<String, Object> {

    @Override
    public String toString() {

        StringBuilder mParametersbuilder = new StringBuilder();

        for (String param : keySet()) {

            try {

                // A value that fails to encode drops its whole pair.
                mParametersbuilder.append(param).append("=").append(URLEncoder.encode(String.valueOf(get(param)), "UTF-8")).append("&");
            }
            catch (Exception error) {

                Log.e(this.getClass().getSimpleName(), "Error while encoding parameter: " + get(param));
            }
        }

        // Drops the trailing "&" by removing its first occurrence in the reversed string
        String mParameters = mParametersbuilder.reverse().toString().replaceFirst("&", "");

        // Example: {a=1} gives "a=1&", reversed "&1=a", trimmed to "1=a", reversed back to "a=1".
        // An empty map gives "".
        return new StringBuilder(mParameters).reverse().toString();
    }
}
