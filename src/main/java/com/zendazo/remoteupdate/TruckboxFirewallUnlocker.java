/*
 * Adds the customer's update server hostnames to the download whitelist of a box reached over the
 * current WLAN, using its XML REST API. configureBoxRouting first GETs the CPARAMS config and
 * parses it with parseBoxCfgXml and the GetFv/GetXmlTag helpers into a TruckboxFirewallConfig. It
 * then asks that config whether every requested hostname is already listed. Only when one is
 * missing, or the current config can't be read, does it build a write document with
 * getHostnamesAsXmlString and addFvElementToXmlNode and POST it. Both requests go to the address
 * returned by getServerAddress.
 */
package com.zendazo.remoteupdate;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.text.format.Formatter;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/**
 * The Truckbox prevents apk downloads from servers which are not part of a whitelist. To only allow
 * downloads from dedicated servers the Truckbox offers an API which allows to specify server domain
 * names.
 * The API is reached via the gateway of the currently connected WLAN.
 * This class feeds the distribution domain of the customer to the API.
 */
public class TruckboxFirewallUnlocker {
    private static final String TAG = "TruckboxFirewallUnlocker";

    //Name of the configuration property
    private static final String CFG_NAME_UPD_ROUTE = "p_WlanUpdRoute";

    /**
     * Alters the access configuration on the Truckbox in order to allow downloads of APK files (=App updates) from the server of the customer.
     * @param context
     * @param whiteListHostnames The hostnames of the distribution servers to which the firewall should
     *                           allow access to. Example: "updates.example". If multiple servers shall
     *                           be allowed just pass them as entries in this list.
     * @return true of the configuration was altered as requested or it was already in the desired
     * state. False if an error occured, like not being connected to the Truckbox's network.
     */
    public static boolean configureBoxRouting(Context context, List<String> whiteListHostnames) {
        UpdateLogger updateLogger = UpdateLogger.getInstance();
        // A null or empty list is treated as failure, not as nothing to do, so the box is never
        // contacted.
        if (whiteListHostnames == null || whiteListHostnames.size() < 1) {
            return false;
        }
        String strBoxCfg;
        TruckboxFirewallConfig boxCfg;
        // The read URL addresses the CPARAMS list inside ConfigDB, while the later write posts to
        // ConfigDB itself.
        String strUrl = "http://" + getServerAddress(context) + "/config/ConfigDB/CPARAMS";
        try {
            strBoxCfg = ResumingDownloader.downloadToString(strUrl, true /*followRedirects*/);
        } catch (SocketTimeoutException e) {
            // A timeout is logged with a note that it is expected on another WiFi; any failure to
            // read ends the call with false before anything is written.
            updateLogger.e(TAG, "Could not connect to REST API on Truckbox: " + e.getMessage() + " (okay if connected to another WiFi)");
            return false;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
        try {
            // parseBoxCfgXml returns null instead of throwing on bad XML, so a null config keeps
            // shouldUpdateBoxCfg true and the whole list is written.
            boxCfg = parseBoxCfgXml(strBoxCfg);
            boolean shouldUpdateBoxCfg = true;
            if (boxCfg != null) {
                shouldUpdateBoxCfg = false;
                //Validate that all hostnames are contained in the current whitelist
                for (String curHostname : whiteListHostnames) {
                    // Null or empty entries can't be checked and are skipped, so a list holding
                    // only such entries counts as already configured and returns true.
                    if (curHostname == null || curHostname.isEmpty())
                        continue;
                    // One missing hostname is enough to rewrite the whole value, e.g. box value
                    // "a.example" and list ["A.example","b.example"]: "A.example" matches
                    // case-insensitively, "b.example" doesn't, so the write sends
                    // "a.example,b.example".
                    if (!boxCfg.isHostnameAlreadyConfigured(curHostname)) {
                        shouldUpdateBoxCfg = true;
                        break;
                    }
                }
            }
            if (!shouldUpdateBoxCfg) {
                //All hostname entries already present. Nothing else to do here :)
                return true;
            }
        } catch (Exception e) {
            // An exception here is only logged; control falls through to the write, the same as
            // when no config could be parsed.
            updateLogger.e(TAG, "Could not parse firewall XML config", e);
        }

        //Write the new whitelist to the box config
        try {
            // The written value holds exactly the given list, so hostnames listed on the box but
            // not passed in are not carried over.
            String strBoxCfgWriteData = getHostnamesAsXmlString(whiteListHostnames);
            if (strBoxCfgWriteData == null)
                return false;
            strUrl = "http://" + getServerAddress(context) + "/config/ConfigDB";
            int responseCode = ResumingDownloader.sendHttpPostData(strUrl, strBoxCfgWriteData, "text/xml");
            // Only a 2xx response counts as success; any other code falls through to the final
            // false.
            if (responseCode >= 200 && responseCode < 300)
                return true;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return false;
    }



    private static String getServerAddress(Context context) {
        // The setting "TruckboxAddress" (host[:port]) replaces the WLAN gateway, e.g. with a local server
        String address = PreferenceManager.getDefaultSharedPreferences(context).getString("TruckboxAddress", "").trim();
        if (!address.isEmpty())
            return address;
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The DHCP gateway is an int IPv4 address, which Formatter turns into dotted form for the
        // URL.
        return Formatter.formatIpAddress(wm.getDhcpInfo().gateway);
    }

    private static TruckboxFirewallConfig parseBoxCfgXml(String strConfigXml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // Rejecting DOCTYPE declarations keeps the parser from processing DTDs or external
                // entities in the downloaded XML; a parser lacking the feature still parses
                // without it.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // Parser does not support this feature
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(new InputSource(new StringReader(strConfigXml)));

            // Get root element
            Element root = (Element) doc.getDocumentElement();

            // Finds <l f="ConfigDB"> and then <l f="CPARAMS"> inside it; if either list is
            // missing, the next lookup runs on null and throws, which ends in the catch and a null
            // result.
            Element configDB = GetFvList(root, "ConfigDB");
            Element cParams = GetFvList(configDB, "CPARAMS");
            TruckboxFirewallConfig boxFirewallConfig = new TruckboxFirewallConfig();
            boxFirewallConfig.mWlanUpdRoute = GetFvString(cParams, CFG_NAME_UPD_ROUTE);
            // A missing p_WlanUpdRoute entry becomes an empty route list, so every hostname then
            // counts as not configured.
            if (boxFirewallConfig.mWlanUpdRoute == null)
                boxFirewallConfig.mWlanUpdRoute = "";
            return boxFirewallConfig;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Lists are <l> elements, string values <s> and numeric values <u>, each named by its f
     * attribute.
     */
    private static Element GetFvList(Element root, String fname) {
        return GetXmlTag(root, "l", "f", fname);
    }
    private static String GetFvString(Element root, String fname) {
        Element elm = GetXmlTag(root, "s", "f", fname);
        if (elm == null)
            return null;
        // getTextContent returns the text of the element and all its descendants joined together.
        return elm.getTextContent();
    }
    private static Integer GetFvInteger(Element root, String fname) {
        Element elm = GetXmlTag(root, "u", "f", fname);
        if (elm == null)
            return null;
        // parseInt throws NumberFormatException on empty or non-numeric text.
        return Integer.parseInt(elm.getTextContent());
    }

    private static Element GetXmlTag(Element root, String tagname, String attrname, String Pattr) {
        // getElementsByTagName searches all descendants in document order, not just direct
        // children, so the first matching element at any depth wins.
        NodeList nodes = root.getElementsByTagName(tagname);
        if (nodes == null)
            return null;

        for (int i = 0; i < nodes.getLength(); i++) {
            Element curElement = (Element) nodes.item(i);
            // getAttribute yields an empty string when the attribute is absent, so elements
            // without f simply don't match.
            String CurAttr = curElement.getAttribute(attrname);
            if (CurAttr.equals(Pattr)){
                return curElement;
            }
        }
        return null;
    }

    /**
     * Builds an XML request accepted by the Truckbox REST API that writes a new config entry of the
     * form:
     * <d> <l f=‘ConfigDB’> <l f=‘CPARAMS’> <s f=‘p_WlanUpdRoute’>example-1.example,example-2.example</s> </l> </l> </d>
     * @param whiteListHostnames
     * @return
     */
    private static String getHostnamesAsXmlString(List<String> whiteListHostnames) {
        // Hostnames are lowercased and joined with commas in list order, e.g.
        // ["A.example","b.example"] gives "a.example,b.example"; duplicates are kept.
        String cfgEntryValue = "";
        for(int i=0; i<whiteListHostnames.size(); i++) {
            if (i != 0) {
                cfgEntryValue += ",";
            }
            cfgEntryValue += whiteListHostnames.get(i).toLowerCase();
        }

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = null;
        try {
            db = dbf.newDocumentBuilder();
            Document newDocument = db.newDocument();
            Element dElement = newDocument.createElement("d");
            newDocument.appendChild(dElement);
            Element configDbElement = addFvElementToXmlNode(newDocument, dElement, "l", "ConfigDB", null);
            Element cParamsElement = addFvElementToXmlNode(newDocument, configDbElement, "l", "CPARAMS", null);
            addFvElementToXmlNode(newDocument, cParamsElement, "s", "p_WlanUpdRoute", cfgEntryValue);
            Transformer tf = TransformerFactory.newInstance().newTransformer();
            // Without the declaration the body starts directly with <d>, as in the form shown
            // above.
            tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            tf.transform(new DOMSource(newDocument), new StreamResult(writer));
            // Line breaks are stripped so the whole request body is one line.
            return writer.getBuffer().toString().replaceAll("\n|\r", "");
        } catch (Exception e) {
            e.printStackTrace();
            // Any builder or transform failure yields null, which configureBoxRouting turns into
            // false.
            return null;
        }
    }

    /**
     * This func builds DXML elements of the form:
     * <tag f="attr">value</tag>
     * @param newDocument
     * @param parentNode
     * @param tag
     * @param attr
     * @param value
     * @return The newly appended child node.
     */
    private static Element addFvElementToXmlNode(Document newDocument, Element parentNode, String tag, String attr, String value){
        Element newElement = newDocument.createElement(tag);
        newElement.setAttribute("f", attr);
        // A value passed with tag "l" is ignored because lists only get child elements; a null or
        // empty value leaves the element without text.
        if (!tag.equals("l") && value != null && value.length() > 0) {
            Text wrapper = newDocument.createTextNode(value);
            newElement.appendChild(wrapper);
        }
        parentNode.appendChild(newElement);
        return newElement;
    }

    private static class TruckboxFirewallConfig {
        //value of the config value
        public String mWlanUpdRoute = null; //Comma separated list of hostnames
        private HashSet<String> mRoutesHashSet = null; //Used for quicker retrieval of individual hostnames

        private void buildHashSet() {
            mRoutesHashSet = new HashSet<String>();
            // Splits on commas without trimming, so " b.example" keeps its leading space and won't
            // match "b.example"; empty tokens are skipped and every entry is lowercased.
            StringTokenizer st = new StringTokenizer(mWlanUpdRoute, ",", false);
            while (st.hasMoreTokens()) {
                String curToken = st.nextToken();
                if (curToken == null || curToken.isEmpty())
                    continue;
                mRoutesHashSet.add(curToken.toLowerCase());
            }
        }
        public boolean isHostnameAlreadyConfigured(String hostname) {
            // The set is built lazily on the first query from mWlanUpdRoute, so that field must be
            // set before the first call; later changes to it are not seen.
            if (mRoutesHashSet == null)
                buildHashSet();
            // Both sides are lowercased, so the match is case-insensitive.
            return mRoutesHashSet.contains(hostname.toLowerCase());
        }

    }

}
