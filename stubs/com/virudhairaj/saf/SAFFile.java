// Stand-in for the SAF picker library's SAFFile: a picked document's uri and display name.
package com.virudhairaj.saf;

import android.net.Uri;

public class SAFFile {
    public Uri uri;
    public String name;

    public SAFFile(Uri uri, String name) {
        this.uri = uri;
        this.name = name;
    }
}
