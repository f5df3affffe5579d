package com.alveza.morning.protocol;

import android.content.Context;

import com.alveza.morning.utils.ActivityUtils;
import com.alveza.morning.view.fragment.RemindFragment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XRKProtocolRouter {
    public static final String TAG = XRKProtocolRouter.class.getSimpleName();

    /**
     * Each value must name a public static method of this class taking (Context, XRKProtocol),
     * because getMethod only finds public members with that exact signature.
     */
    private static final Map<String, String> REX_PATTERNS = new HashMap<>();
    static {
        REX_PATTERNS.put("^remind/home$", "onRemindHome");
        REX_PATTERNS.put("^article/(.*)$", "onArticle");
    }

    public static void route(Context context, XRKProtocol url) {
        String path = url.getPath();
        System.out.println("path=" + path);
        if(path != null) {
            Set<String> rexSet = REX_PATTERNS.keySet();

            // HashMap iteration order is unspecified, and the loop does not stop at the first
            // match.
            for(String rex: rexSet) {
                Pattern pattern = Pattern.compile(rex);
                Matcher matcher = pattern.matcher(path);
                if(matcher.find()) {
                    String method_name = REX_PATTERNS.get(rex);
                    try {
                        Method method = XRKProtocolRouter.class.getMethod(
                                method_name,
                                new Class[]{
                                        Context.class,
                                        XRKProtocol.class
                                });
                        // The receiver is null because the handlers are static, and reflection
                        // failures are printed and swallowed, so a bad route does nothing.
                        method.invoke(null, context, url);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }

                }



            }
        }
    }

    public static void onRemindHome(Context context, XRKProtocol url) {
        ActivityUtils.startFragment(context, RemindFragment.class.getName(), null);
    }

    public static void onArticle(Context context, XRKProtocol url){}



}
