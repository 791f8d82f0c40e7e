/*
 * Reads server configuration XML into ConfigBean objects with a pull parser. Both entry points
 * collect into a list that parse fills as each module closes. They differ only in where the stream
 * comes from and in error handling: the asset reader logs and returns what it has, while the file
 * reader lets the exception out. Opened streams are closed in finally, with close errors ignored.
 */
package com.torvora.app.sjkh.xml.config;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取开户服务器配置(assets 里的 crh_servers.xml，或下载到本地的同名文件)。格式:
 * <pre>
 * &lt;servers&gt;
 *     &lt;module&gt;
 *         &lt;crh_app_type&gt;0&lt;/crh_app_type&gt;
 *         &lt;crh_server_url&gt;http://host/m/open/index.html&lt;/crh_server_url&gt;
 *         &lt;crh_server_domain&gt;host&lt;/crh_server_domain&gt;
 *         &lt;crh_cookie_path&gt;/&lt;/crh_cookie_path&gt;
 *         &lt;crh_upload_url&gt;http://host/m/open/upload&lt;/crh_upload_url&gt;
 *         &lt;crh_exit_tip_msg&gt;确定退出开户吗？&lt;/crh_exit_tip_msg&gt;
 *     &lt;/module&gt;
 * &lt;/servers&gt;
 * </pre>
 * 每个 module 一个 ConfigBean，按文件中的顺序。
 */
public class ConfigXmlHandle {
    private static final String TAG = "ConfigXmlHandle";
    /**
     * Tag that opens and closes one ConfigBean; other tags count only inside it.
     */
    private static final String MODULE = "module";

    private final Context context;

    public ConfigXmlHandle(Context context) {
        this.context = context;
    }

    /**
     * 读 assets 下的配置，不抛异常；读不到时为空表，格式错误时只含出错前读完的 module
     */
    public List<ConfigBean> readXml(String assetName) {
        List<ConfigBean> list = new ArrayList<ConfigBean>();
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            parse(in, list);
        } catch (Exception e) {
            Log.e(TAG, "read asset " + assetName + " failed", e);
        } finally {
            close(in);
        }
        return list;
    }

    /**
     * 读本地文件中的配置，读不到或格式错误时抛出异常
     */
    public List<ConfigBean> readLocalXml(File file) throws Exception {
        List<ConfigBean> list = new ArrayList<ConfigBean>();
        // Opened outside the try, so a missing file throws FileNotFoundException with nothing yet
        // to close.
        InputStream in = new FileInputStream(file);
        try {
            parse(in, list);
        } finally {
            close(in);
        }
        return list;
    }

    private void parse(InputStream in, List<ConfigBean> list) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        ConfigBean bean = null;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                // A new module tag starts a fresh bean and drops any unfinished one. Because bean
                // is null outside modules, tags such as servers are skipped.
                if (MODULE.equals(name)) {
                    bean = new ConfigBean();
                } else if (bean != null) {
                    // nextText returns the element's text and leaves the parser on its end tag, so
                    // the next loop step moves past this field; tag names that setValue does not
                    // know are ignored.
                    setValue(bean, name, parser.nextText().trim());
                }
            } else if (event == XmlPullParser.END_TAG && MODULE.equals(parser.getName()) && bean != null) {
                list.add(bean);
                bean = null;
            }
            event = parser.next();
        }
    }

    private static void setValue(ConfigBean bean, String name, String value) {
        if ("crh_app_type".equals(name)) {
            bean.setCrh_app_type(Integer.parseInt(value));
        } else if ("crh_server_url".equals(name)) {
            bean.setCrh_server_url(value);
        } else if ("crh_server_domain".equals(name)) {
            bean.setCrh_server_domain(value);
        } else if ("crh_cookie_path".equals(name)) {
            bean.setCrh_cookie_path(value);
        } else if ("crh_upload_url".equals(name)) {
            bean.setCrh_upload_url(value);
        } else if ("crh_exit_tip_msg".equals(name)) {
            bean.setCrh_exit_tip_msg(value);
        }
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }
}
