package com.luojilab.gen.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import com.calvonex.companion.ui.EntryActivity;
import com.calvonex.companion.ui.GroupActivity;
import com.luojilab.component.componentlib.router.ui.IComponentRouter;
import java.util.HashMap;
import java.util.Map;

/**
 * 路由表: host "companion", from the @RouteNode annotations
 */
public class CompanionUiRouter implements IComponentRouter {
    private static final String HOST = "companion";

    private final Map<String, Class<? extends Activity>> routeMapper = new HashMap<>();

    public CompanionUiRouter() {
        routeMapper.put("/entry", EntryActivity.class);
        routeMapper.put("/group", GroupActivity.class);
    }

    @Override
    public boolean openUri(Context context, Uri uri, Bundle bundle) {
        if (!verifyUri(uri)) {
            return false;
        }
        Intent intent = new Intent(context, routeMapper.get(uri.getPath()));
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Started from a non-Activity context, the Activity needs a task of its own.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean verifyUri(Uri uri) {
        return uri != null && HOST.equals(uri.getHost()) && routeMapper.containsKey(uri.getPath());
    }
}
