package com.luojilab.gen.router;

import com.calvonex.smart.tasly.m.ui.act.MapActivity;
import com.luojilab.component.componentlib.router.ui.BaseCompRouter;

/**
 * 路由表: host "app", from the @RouteNode annotations
 */
public class AppUiRouter extends BaseCompRouter {
    public AppUiRouter() {
        super("app");
        routeMapper.put("/map", MapActivity.class);
    }
}
