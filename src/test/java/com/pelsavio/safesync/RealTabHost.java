package com.pelsavio.safesync;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the framework's own TabHost run under Robolectric (its default shadows keep tab specs to
 * themselves and add no tab buttons, which MainTab styles). Registered in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** The framework's own TabActivity and ActivityGroup, which hold the layout's TabHost. */
    @Implements(TabActivity.class)
    public static class Tabs extends ShadowActivity {
    }

    @Implements(ActivityGroup.class)
    public static class Group extends ShadowActivity {
    }

    /**
     * Starts a tab's activity the way Robolectric starts activities (the framework's way goes
     * through ActivityThread internals that Robolectric does not set up). As the framework does,
     * it keeps one activity per tab id, pauses the one shown before and resumes a kept one.
     */
    @Implements(LocalActivityManager.class)
    public static class Local {
        private final Map<String, ActivityController<? extends Activity>> tabs = new HashMap<>();
        private ActivityController<? extends Activity> resumed;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            ActivityController<? extends Activity> tab = tabs.get(id);
            if (resumed != null && resumed != tab) {
                resumed.pause();
            }
            if (tab == null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                tab = Robolectric.buildActivity(type, intent).create().start().postCreate(null);
                tabs.put(id, tab);
            }
            if (tab != resumed) {
                tab.resume();
            }
            resumed = tab;
            return tab.get().getWindow();
        }

        /** Drops the tab's kept activity, so that its next start builds a new one. */
        @Implementation
        protected Window destroyActivity(String id, boolean finish) {
            ActivityController<? extends Activity> tab = tabs.remove(id);
            if (tab == null) {
                return null;
            }
            if (tab == resumed) {
                tab.pause();
                resumed = null;
            }
            return tab.stop().destroy().get().getWindow();
        }
    }

    /** The framework's own TabSpec, for the same reason. */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
