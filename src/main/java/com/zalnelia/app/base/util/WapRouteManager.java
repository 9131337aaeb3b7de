/*
 * Turns a URI into an app screen. A route table is stored as JSON in preferences and seeded from
 * the waptoapp asset on first use. The route whose path equals the URI path without its leading
 * slash is found, its DES-encrypted class name is decrypted, and an Intent is filled with extras
 * adapted by adaptParams. openWapRoute starts that intent and returns true; buildWapRouteIntent
 * hands it back. Both print any failure and return false or null respectively.
 */
package com.zalnelia.app.base.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalnelia.app.base.model.RouteConfig;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WapRouteManager {

    /**
     * Created on the first getInstance call. The manager holds no other state, so every route call
     * reloads the table.
     */
    private static WapRouteManager instance;

    private WapRouteManager() {
    }

    public static WapRouteManager getInstance() {
        if (instance == null) {
            instance = new WapRouteManager();
        }
        return instance;
    }

    public boolean openWapRoute(Context context, Uri uri) {
        RouteConfig[] routeconfig = null;
        try{
            routeconfig = loadWapRoutes(context);
            HashMap<String, String> paramsmap = new HashMap<String, String>();
            String destinationpath = null;
            if (uri != null && StringUtils2.isNotEmpty(uri.getPath())) {
                destinationpath = uri.getPath();
                // Dropping the leading "/" makes "/house/detail" match a route path of
                // "house/detail".
                destinationpath = destinationpath.substring(1, destinationpath.length());
                paramsmap.put("destination", destinationpath);
                String leavekey;
                // Query values are copied decoded. A repeated name keeps only its first value, and
                // a parameter named destination would overwrite the path entry.
                Set<String> leavekeys = uri.getQueryParameterNames();
                Iterator<String> iter = leavekeys.iterator();
                while (iter.hasNext()) {
                    leavekey = iter.next();
                    paramsmap.put(leavekey, uri.getQueryParameter(leavekey));
                }
                RouteConfig  curropenconf = null;
                // routeconfig is null when loading failed. This loop then throws, and the catch
                // turns that into false.
                for (int i = 0; i < routeconfig.length; i++) {
                    if (routeconfig[i].path.equals(paramsmap.get("destination"))) {
                        curropenconf = routeconfig[i];
                        break;
                    }
                }
                if(curropenconf != null){
                    // Class names are stored as DES hex ciphertext, decrypted as UTF-8 with
                    // KEY_WAP_E as both key and IV. An unknown class throws
                    // ClassNotFoundException, which ends in false.
                    Class<?> classname = Class.forName(DesUtils.decryptDes(curropenconf.classname, DesUtils.KEY_WAP_E, DesUtils.KEY_WAP_E, "utf-8"));
                    Intent targetintent = new Intent();
                    targetintent.setClass(context,classname);
                    HashMap<String, String> tempextras =  adaptParams(curropenconf,paramsmap);
                    HashMap<String, String> corExtras = new  HashMap<String, String>();
                    String extrakey = null;
                    String extrakeyvalue = null;
                    for ( Iterator<String> ite = tempextras.keySet().iterator(); ite.hasNext();) {
                        extrakey = ite.next();
                        extrakeyvalue = tempextras.get(extrakey);
                        corExtras.put(extrakey, extrakeyvalue);
                    }
                    for ( Iterator<String> ite = corExtras.keySet().iterator(); ite.hasNext();) {
                        extrakey = ite.next();
                        extrakeyvalue = corExtras.get(extrakey);
                        // Every extra is put as a String, so the target screen reads it with
                        // getStringExtra.
                        targetintent.putExtra(extrakey,extrakeyvalue);
                    }
                    context.startActivity(targetintent);
                    return true;
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        // An empty URI path or an unmatched route also gives false.
        return false;
    }

    public HashMap<String, String> adaptParams(RouteConfig route_config,
                                               HashMap<String, String> paramsmap) {
        // Mutates the caller's paramsmap and builds result_extra in this order: decrypt listed
        // values, rename keys, drop destination, translate values, then add fixed extras. Example:
        // id=<cipher>&t=1 with encryparams "id", adaptparams {t: type}, adaptvalues {1: rent} and
        // fixparams {from: wap} yields id=<plain>, type=rent, from=wap.
        HashMap result_extra = new HashMap();
        try {
            String encryed_param_value;
            String encryed_param_name;
            String decryed_param_value;
            // Each name in the comma-separated encryparams has its value decrypted and written
            // back into paramsmap. An empty or absent value removes the name instead. Names are
            // not trimmed, so "a, b" looks up " b".
            if (!StringUtils2.isNullOrEmpty(route_config.encryparams)) {
                String[] encryedparamsst = route_config.encryparams.split(",");
                for (int i = 0; i < encryedparamsst.length; i++) {
                    encryed_param_name = encryedparamsst[i];
                    encryed_param_value = paramsmap.get(encryedparamsst[i]);
                    if (!StringUtils2.isNullOrEmpty(encryed_param_value)) {
                        decryed_param_value = DesUtils.decryptDes(encryed_param_value, DesUtils.KEY_WAP_E, DesUtils.KEY_WAP_E, "utf-8");
                        paramsmap.remove(encryed_param_name);
                        paramsmap.put(encryed_param_name, decryed_param_value);
                    } else {
                        paramsmap.remove(encryed_param_name);
                    }
                }
            }

            // Gson turns JSON objects into LinkedTreeMap, hence these casts. A key found in
            // adaptparams is stored under its mapped name, and other keys keep their own. If two
            // keys map to the same name, the one iterated last wins.
            com.google.gson.internal.LinkedTreeMap adaptparams = (com.google.gson.internal.LinkedTreeMap) route_config.adaptparams;
            String orig_key;
            Object dest_key;
            String orig_val;
            if (adaptparams != null) {
                for (String keyitem : paramsmap.keySet()) {
                    orig_key = keyitem;
                    if (adaptparams.containsKey(orig_key)) {
                        dest_key = adaptparams.get(orig_key);
                        orig_val = paramsmap.get(orig_key);
                        result_extra.put(dest_key, orig_val);
                    } else {
                        result_extra.put(orig_key, paramsmap.get(orig_key));
                    }
                }
            } else {
                result_extra.putAll(paramsmap);
            }

            // destination was needed only for the route lookup. Because removal runs after
            // renaming, a route that renames destination keeps it under the new name.
            if (result_extra.containsKey("destination")) {
                result_extra.remove("destination");
            }
            // adaptvalues rewrites values, not keys: a value that appears as a key there is
            // replaced by its mapped value. setValue on the entry changes result_extra directly.
            com.google.gson.internal.LinkedTreeMap adaptvalues = (com.google.gson.internal.LinkedTreeMap) route_config.adaptvalues;
            Object curtvalshowname;
            Object targetadapter;
            if (adaptvalues != null) {
                Set<Map.Entry> extraset = result_extra.entrySet();
                for (Iterator<Map.Entry> entityitor = extraset
                        .iterator(); entityitor.hasNext(); ) {
                    Map.Entry currentitem = entityitor.next();
                    curtvalshowname = currentitem.getValue();
                    if (adaptvalues.containsKey(curtvalshowname)) {
                        targetadapter = adaptvalues.get(curtvalshowname);
                        currentitem.setValue(targetadapter);
                    }
                }
            }

            // Fixed extras are added last, so they override any URI parameter with the same name.
            com.google.gson.internal.LinkedTreeMap fixparams = (com.google.gson.internal.LinkedTreeMap) route_config.fixparams;
            String fixkey;
            Object fixkeyval;
            if (fixparams != null) {
                for (Iterator<String> fixkeysitor = ((Set<String>) fixparams.keySet()).iterator(); fixkeysitor
                        .hasNext(); ) {
                    fixkey = fixkeysitor.next();
                    fixkeyval = fixparams.get(fixkey);
                    result_extra.put(fixkey, fixkeyval);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, including ciphertext that will not decrypt, is rethrown unchecked, so
            // the calling route method's catch reports it as false or null.
            throw new RuntimeException(ex);
        }

        return result_extra;
    }

    public RouteConfig[] loadWapRoutes(Context context) {
        RouteConfig[] wap_route_refer = null;
        try {
            PreferenceHelper helper = new PreferenceHelper(context);

            String configstr = helper.getString(
                    "wap_to_app_refer_form",
                    "wap_to_app_refer_form_key");

            // Once a table is stored in preferences, the asset is no longer read, so later changes
            // to the asset are not seen.
            if (StringUtils2.isNullOrEmpty(configstr)) {
                configstr = readAssetFile(context, "waptoapp");
                helper.replaceString("wap_to_app_refer_form", "wap_to_app_refer_form_key", configstr);
            }
            LogUtils.logInfo("zhangsan--jsonstr", configstr);
            Gson gson = new Gson();
            // Gson maps the JSON array of routes onto RouteConfig[]. A null string or any caught
            // exception leaves the result null.
            wap_route_refer = gson.fromJson(configstr, RouteConfig[].class);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return wap_route_refer;
    }

    public String readAssetFile(Context context, String fileName) {
        InputStreamReader inputStreamReader = null;
        try {
            // If opening the asset fails, inputStreamReader stays null and the BufferedReader
            // constructor below throws NullPointerException. That exception propagates to the
            // caller, where loadWapRoutes catches it.
            InputStream inputStream = context.getResources().getAssets().open(fileName);
            inputStreamReader = new InputStreamReader(inputStream, "utf-8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            // Lines are joined without line breaks, which leaves JSON content intact.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    /**
     * Performs the same lookup, decryption and extra adaptation as openWapRoute, but returns the
     * intent without starting it. null means an empty URI path, no matching route, or a failure at
     * any step.
     */
    public Intent buildWapRouteIntent(Context context, Uri uri) {
        RouteConfig[] routeconfig = null;
        try{
            routeconfig = loadWapRoutes(context);
            HashMap<String, String> paramsmap = new HashMap<String, String>();
            String destinationpath = null;
            if (uri != null && StringUtils2.isNotEmpty(uri.getPath())) {
                destinationpath = uri.getPath();
                destinationpath = destinationpath.substring(1, destinationpath.length());
                paramsmap.put("destination", destinationpath);
                String leavekey;
                Set<String> leavekeys = uri.getQueryParameterNames();
                Iterator<String> iter = leavekeys.iterator();
                while (iter.hasNext()) {
                    leavekey = iter.next();
                    paramsmap.put(leavekey, uri.getQueryParameter(leavekey));
                }
                RouteConfig  curropenconf = null;
                for (int i = 0; i < routeconfig.length; i++) {
                    if (routeconfig[i].path.equals(paramsmap.get("destination"))) {
                        curropenconf = routeconfig[i];
                        break;
                    }
                }
                if(curropenconf != null){

                    Class<?> classname = Class.forName(DesUtils.decryptDes(curropenconf.classname, DesUtils.KEY_WAP_E, DesUtils.KEY_WAP_E, "utf-8"));
                    Intent targetintent = new Intent();
                    targetintent.setClass(context,classname);

                    HashMap<String, String> tempextras =  adaptParams(curropenconf,paramsmap);
                    HashMap<String, String> corExtras = new  HashMap<String, String>();
                    String extrakey = null;
                    String extrakeyvalue = null;
                    for ( Iterator<String> ite = tempextras.keySet().iterator(); ite.hasNext();) {
                        extrakey = ite.next();
                        extrakeyvalue = tempextras.get(extrakey);
                        corExtras.put(extrakey, extrakeyvalue);
                    }
                    for ( Iterator<String> ite = corExtras.keySet().iterator(); ite.hasNext();) {
                        extrakey = ite.next();
                        extrakeyvalue = corExtras.get(extrakey);
                        targetintent.putExtra(extrakey,extrakeyvalue);
                    }
                    return targetintent;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return null;
    }
}
