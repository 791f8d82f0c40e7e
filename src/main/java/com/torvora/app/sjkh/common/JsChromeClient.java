/*
 * Turns a handler class's public static methods into a JavaScript object on each loaded page and
 * routes calls from that object back through onJsPrompt. The constructor collects the methods by
 * name and builds the injection script once. onProgressChanged runs that script once per page
 * load. call parses each request, picks an overload whose arity and argument kinds fit, converts
 * the arguments with convert and returns the answer JSON. The injected flag is the only state that
 * changes after construction.
 */
package com.torvora.app.sjkh.common;

import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 基于 prompt() 的 JS → Java 通道(不用 addJavascriptInterface)。
 *
 * 注入: 页面加载进度超过 25 时注入一次 window.&lt;injectedName&gt;，handlerClass 里每个
 * 第一个参数为 WebView 的 public static 方法对应一个同名 JS 函数(重载共用一个名字)。
 *
 * 调用: JS 函数把调用写成 JSON 交给 prompt(message, "jsbridge:" + injectedName):
 *   {"method":"getType","types":["string"],"args":["cb"]}
 * types 取值 number / string / boolean / array / object / null。onJsPrompt 按方法名、参数个数和
 * 参数种类找到方法，转换参数(number→int, string→String, array→Object(JSONArray),
 * object→Map&lt;String,String&gt;, null→null)后在 UI 线程上调用。
 *
 * 应答(prompt 的返回值，JS 函数返回其中的 result):
 *   {"code":200,"result":null} 成功; {"code":500,"result":"原因"} 找不到方法或方法抛出异常。
 * 方法抛出的异常在这里记下，不会让页面或应用停掉。
 */
public class JsChromeClient extends WebChromeClient {
    private static final String TAG = "JsChromeClient";
    private static final String PROMPT_MARK = "jsbridge:";

    /** 参数种类不符时的标记 */
    private static final Object NO_MATCH = new Object();

    private final String injectedName;
    /**
     * Overloads share one list under their name. The key set also drives the JS wrapper functions
     * generated in buildPreloadJs.
     */
    private final Map<String, List<Method>> methods = new LinkedHashMap<String, List<Method>>();
    private final String preloadJs;
    private boolean injected;

    public JsChromeClient(String injectedName, Class handlerClass) {
        this.injectedName = injectedName;
        for (Method method : handlerClass.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (Modifier.isStatic(method.getModifiers()) && types.length > 0 && types[0] == WebView.class) {
                List<Method> list = methods.get(method.getName());
                if (list == null) {
                    list = new ArrayList<Method>();
                    methods.put(method.getName(), list);
                }
                list.add(method);
            }
        }
        preloadJs = buildPreloadJs();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // 每次新页面开始加载时进度回到 25 以下，过了 25 再注入一次
        if (newProgress <= 25) {
            injected = false;
        } else if (!injected) {
            // Loading a javascript: URL runs the script in the current page instead of navigating
            // away.
            view.loadUrl(preloadJs);
            injected = true;
            Log.d(TAG, "inject window." + injectedName + " at progress " + newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Only prompts carrying this bridge's exact mark are taken over. Any other prompt gets the
        // normal dialog handling.
        if ((PROMPT_MARK + injectedName).equals(defaultValue)) {
            result.confirm(call(view, message));
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    /**
     * 执行一次页面调用，返回给 prompt() 的应答 JSON
     */
    String call(WebView view, String message) {
        String name = null;
        try {
            JSONObject callJson = new JSONObject(message);
            name = callJson.getString("method");
            JSONArray types = callJson.optJSONArray("types");
            JSONArray args = callJson.optJSONArray("args");
            int count = args == null ? 0 : args.length();
            List<Method> candidates = methods.get(name);
            if (candidates != null) {
                for (Method method : candidates) {
                    Class<?>[] paramTypes = method.getParameterTypes();
                    // The first parameter is always the WebView, so a JS call with two arguments
                    // only fits methods with three parameters.
                    if (paramTypes.length != count + 1) {
                        continue;
                    }
                    Object[] values = new Object[count + 1];
                    values[0] = view;
                    boolean matched = true;
                    for (int i = 0; i < count; i++) {
                        // Without a types array every kind is null, so only null arguments for
                        // String, Map or Object parameters can match.
                        String kind = types == null ? null : types.optString(i, null);
                        Object value = convert(paramTypes[i + 1], kind, args, i);
                        // NO_MATCH is compared by identity. A separate sentinel is needed because
                        // null is a valid converted value for String, Map and Object parameters.
                        if (value == NO_MATCH) {
                            matched = false;
                            break;
                        }
                        values[i + 1] = value;
                    }
                    // The first overload in list order whose arguments all convert is invoked, and
                    // later ones are not tried.
                    if (matched) {
                        Log.d(TAG, "call " + injectedName + "." + name + " " + (args == null ? "[]" : args.toString()));
                        Object ret = method.invoke(null, values);
                        return answer(200, ret);
                    }
                }
            }
            Log.w(TAG, "no method " + injectedName + "." + name + " for " + types);
            return answer(500, "method not found: " + name);
        } catch (InvocationTargetException e) {
            // The handler's own exception is unwrapped, so the log and the answer show it rather
            // than the reflection wrapper.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            Log.e(TAG, injectedName + "." + name + " failed", cause);
            return answer(500, name + ": " + cause);
        } catch (Exception e) {
            Log.e(TAG, "bad call: " + message, e);
            return answer(500, String.valueOf(e));
        }
    }

    private Object convert(Class<?> paramType, String kind, JSONArray args, int index) throws Exception {
        // A value counts as null when JS reported the kind "null" or when the JSON slot itself is
        // null.
        boolean isNull = "null".equals(kind) || args.isNull(index);
        if (paramType == int.class) {
            // Primitive parameters accept only their own kind and never null. getInt truncates, so
            // 2.7 arrives as 2.
            return "number".equals(kind) ? (Object) args.getInt(index) : NO_MATCH;
        }
        if (paramType == boolean.class) {
            return "boolean".equals(kind) ? (Object) args.getBoolean(index) : NO_MATCH;
        }
        if (paramType == String.class) {
            if (isNull) {
                return null;
            }
            return "string".equals(kind) ? args.getString(index) : NO_MATCH;
        }
        if (Map.class.isAssignableFrom(paramType)) {
            if (isNull) {
                return null;
            }
            return "object".equals(kind) ? toStringMap(args.getJSONObject(index)) : NO_MATCH;
        }
        // An Object parameter takes either a JSONArray or a String; a number or boolean passed to
        // it does not match.
        if (paramType == Object.class) {
            if (isNull) {
                return null;
            }
            if ("array".equals(kind)) {
                return args.getJSONArray(index);
            }
            return "string".equals(kind) ? args.getString(index) : NO_MATCH;
        }
        return NO_MATCH;
    }

    private static Map<String, String> toStringMap(JSONObject json) {
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            // Every value becomes its string form: 3 becomes "3", a nested object becomes its JSON
            // text, and JSON null becomes null.
            map.put(key, value == null || value == JSONObject.NULL ? null : String.valueOf(value));
        }
        return map;
    }

    private static String answer(int code, Object result) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", code);
            json.put("result", result == null ? JSONObject.NULL : result);
            return json.toString();
        } catch (Exception e) {
            // Used only when put throws, for example on a non-finite double result; the result is
            // then dropped.
            return "{\"code\":" + code + ",\"result\":null}";
        }
    }

    private String buildPreloadJs() {
        StringBuilder sb = new StringBuilder("javascript:(function(){");
        sb.append("var b={};");
        sb.append("b.__call=function(name,a){");
        sb.append("var types=[],args=[];");
        // The script classifies each argument the way convert expects. null and undefined become
        // 'null', arrays become 'array', and other non-primitive values, including functions,
        // become 'object'.
        sb.append("for(var i=0;i<a.length;i++){var v=a[i],t=typeof v;");
        sb.append("if(v===null||t==='undefined'){t='null';v=null;}");
        sb.append("else if(Object.prototype.toString.call(v)==='[object Array]'){t='array';}");
        sb.append("else if(t!=='number'&&t!=='string'&&t!=='boolean'){t='object';}");
        sb.append("types.push(t);args.push(v);}");
        sb.append("var ret=prompt(JSON.stringify({method:name,types:types,args:args}),'")
                .append(PROMPT_MARK).append(injectedName).append("');");
        sb.append("var r=null;try{r=JSON.parse(ret);}catch(e){}");
        // Any answer other than code 200, or one that is not valid JSON, is logged to the console,
        // and the JS function returns null.
        sb.append("if(!r||r.code!==200){if(window.console){console.error('")
                .append(injectedName).append(".'+name+': '+(r?r.result:ret));}return null;}");
        sb.append("return r.result;};");
        for (String name : methods.keySet()) {
            sb.append("b.").append(name).append("=function(){return b.__call('").append(name)
                    .append("',arguments);};");
        }
        sb.append("window.").append(injectedName).append("=b;");
        sb.append("})();");
        return sb.toString();
    }
}
