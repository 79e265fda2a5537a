package com.sybelia.patrick.sweat.tenant;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class LinkRouter {

    // sourceType 1: url is the package name of an app store page; any other: a web page.
    static final int SOURCE_STORE = 1;

    private LinkRouter() {
    }

    public static void openLink(Context context, int sourceType, String url) {
        String link;
        if (sourceType == SOURCE_STORE) {
            link = "market://details?id=" + url;
        } else {
            link = url.contains("://") ? url : "http://" + url;
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
