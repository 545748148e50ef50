/*
 * Builds Brush objects from an XML document that is decrypted at runtime and keeps them in static
 * lists shared across the process. loadBrushes gets the XML through MainActivity and hands it to
 * parseBrushes. parseBrushes turns each element child of the root into a Brush appended to
 * allBrushes, and loadBrushes then splits that list into manual (type 0) and auto brushes.
 * getBrushes triggers the load on demand and returns one of the split lists, while getBrush
 * indexes the full list.
 */
package water.logue.brush.stroke.b;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import water.logue.brush.stroke.MainActivity;

public class BrushLoader {
    private static Brush[] brushArray;
    /**
     * All parsed brushes in document order; a brush's position here equals the id count gave it,
     * as long as one parse filled the list.
     */
    private static List<Brush> allBrushes = new ArrayList<Brush>();
    private static List<Brush> autoBrushes = new ArrayList<Brush>();
    private static List<Brush> manualBrushes = new ArrayList<Brush>();

    public static List<Brush> getBrushes(Context context, int type) {
        // loadBrushes returns at once when allBrushes is already filled, so repeated calls do not
        // parse again.
        if (brushArray == null) {
            loadBrushes(context);
        }
        // Type 0 brushes are kept apart from all other types
        if (type == 0) {
            // The cached list itself is returned, so a caller that changes it changes what every
            // later caller sees.
            return manualBrushes;
        } else {
            return autoBrushes;
        }
    }

    /**
     * Appends to the shared allBrushes and returns that same list; calling it again adds a second
     * set whose ids restart at 0. SAX, IO and parser-configuration errors are printed and leave
     * the list unchanged, while a missing tag, an empty tag or a bad number throws out of the
     * method.
     */
    public static List<Brush> parseBrushes(Context context, InputStream brushesXML) {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = null;
        try {
            dBuilder = dbFactory.newDocumentBuilder();
            Document doc = null;
            try {
                doc = dBuilder.parse(brushesXML);
                Element documentElement = doc.getDocumentElement();
                NodeList nList = documentElement.getChildNodes();
                int count = 0;
                // Only direct children of the root are walked; the node type check skips
                // whitespace text and comments between them, so count counts elements only.
                for (int i = 0; i < nList.getLength(); i++) {
                    Node nNode = nList.item(i);

                    if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element eElement = (Element) nNode;
                        // Example: three brush elements get ids 0, 1 and 2.
                        Brush brush = new Brush(count);

                        // getNamedItem gives null when the attribute is absent, so each brush
                        // element needs a name attribute, even though the stored name comes from
                        // the name child element below.
                        Node node = nNode.getAttributes().getNamedItem("name");
                        String name = node.getNodeValue();

                        // Pattern for required fields: getElementsByTagName searches at any depth,
                        // item(0) takes the first match, and that element's first child must be
                        // its text. A missing or empty tag gives null and a NullPointerException,
                        // and text that is not a number throws NumberFormatException.
                        String value = eElement.getElementsByTagName("angle").item(0).getChildNodes().item(0).getNodeValue();
                        brush.angle = Float.parseFloat(value);

                        value = eElement.getElementsByTagName("angleJitter").item(0).getChildNodes().item(0).getNodeValue();
                        brush.angleJitter = Float.parseFloat(value);

                        value = eElement.getElementsByTagName("autoStrokeCount").item(0).getChildNodes().item(0).getNodeValue();
                        brush.autoStrokeCount = Integer.parseInt(value);

                        value = eElement.getElementsByTagName("autoStrokeDistribution").item(0).getChildNodes().item(0).getNodeValue();
                        brush.autoStrokeDistribution = Float.parseFloat(value);

                        value = eElement.getElementsByTagName("autoStrokeJointPitch").item(0).getChildNodes().item(0).getNodeValue();
                        brush.autoStrokeJointPitch = Float.parseFloat(value);

                        // Optional field; when absent the brush keeps the value Brush's
                        // constructor left.
                        if (eElement.getElementsByTagName("autoStrokeLength").getLength() > 0) {
                            value = eElement.getElementsByTagName("autoStrokeLength").item(0).getChildNodes().item(0).getNodeValue();
                            brush.autoStrokeLength = Integer.parseInt(value);
                        }

                        value = eElement.getElementsByTagName("autoStrokeStraight").item(0).getChildNodes().item(0).getNodeValue();
                        brush.autoStrokeStraight = Float.parseFloat(value);

                        value = eElement.getElementsByTagName("colorPatchAlpha").item(0).getChildNodes().item(0).getNodeValue();
                        brush.colorPatchAlpha = Float.parseFloat(value);

                        value = eElement.getElementsByTagName("coloringType").item(0).getChildNodes().item(0).getNodeValue();
                        brush.coloringType = Integer.parseInt(value);

                        value = eElement.getElementsByTagName("isEraser").item(0).getChildNodes().item(0).getNodeValue();
                        // parseBoolean yields true only for the text true in any letter case; any
                        // other text, such as 1 or yes, gives false.
                        brush.isEraser = Boolean.parseBoolean(value);

                        value = eElement.getElementsByTagName("jitterBrightness").item(0).getChildNodes().item(0).getNodeValue();
                        brush.jitterBrightness = Float.parseFloat(value);

                        value = eElement.getElementsByTagName("jitterHue").item(0).getChildNodes().item(0).getNodeValue();
                        brush.jitterHue = Float.parseFloat(value);

                        value = eElement.getElementsByTagName("jitterSaturation").item(0).getChildNodes().item(0).getNodeValue();
                        brush.jitterSaturation = Float.parseFloat(value);

                        value = eElement.getElementsByTagName("lineEndAlphaScale").item(0).getChildNodes().item(0).getNodeValue();
                        brush.lineEndAlphaScale = Float.parseFloat(value);

                        value = eElement.getElementsByTagName("lineEndFadeLength").item(0).getChildNodes().item(0).getNodeValue();
                        brush.lineEndFadeLength = Integer.parseInt(value);

                        value = eElement.getElementsByTagName("lineEndSizeScale").item(0).getChildNodes().item(0).getNodeValue();
                        brush.lineEndSizeScale = Float.parseFloat(value);

                        value = eElement.getElementsByTagName("lineEndSpeedLength").item(0).getChildNodes().item(0).getNodeValue();
                        brush.lineEndSpeedLength = Float.parseFloat(value);

                        value = eElement.getElementsByTagName("lineTaperFadeLength").item(0).getChildNodes().item(0).getNodeValue();
                        brush.lineTaperFadeLength = Integer.parseInt(value);

                        value = eElement.getElementsByTagName("lineTaperStartLength").item(0).getChildNodes().item(0).getNodeValue();
                        brush.lineTaperStartLength = Integer.parseInt(value);

                        // Only the names maskImageArray0 to maskImageArray9 are checked, so a
                        // brush holds at most ten masks.
                        int maskImageCount = 0;
                        for (int j = 0; j < 10; j++) {
                            if (eElement.getElementsByTagName("maskImageArray" + j).getLength() > 0) {
                                maskImageCount++;
                            }
                        }

                        brush.maskImageArray = new int[maskImageCount];

                        // Assumes the tags present are numbered from 0 without gaps. Example: tags
                        // 0, 1 and 3 give a count of 3, so the loop asks for maskImageArray2 and
                        // throws.
                        for (int j = 0; j < brush.maskImageArray.length; j++) {
                            String key = "maskImageArray" + j;
                            String imageId = eElement.getElementsByTagName(key).item(0).getChildNodes().item(0).getNodeValue();
                            // getIdentifier returns 0 when no drawable has that name, so an
                            // unknown mask name is stored as 0 instead of failing here.
                            brush.maskImageArray[j] = context.getResources().getIdentifier(imageId, "drawable", context.getPackageName());
                        }

                        value = eElement.getElementsByTagName("maxSize").item(0).getChildNodes().item(0).getNodeValue();
                        // Size values pass through Brush.dpToPx with the context, so the XML holds
                        // them before that conversion and the brush stores the converted values.
                        brush.maxSize = Brush.dpToPx(context, Float.parseFloat(value));

                        value = eElement.getElementsByTagName("minSize").item(0).getChildNodes().item(0).getNodeValue();
                        brush.minSize = Brush.dpToPx(context, Float.parseFloat(value));

                        brush.name = eElement.getElementsByTagName("name").item(0).getChildNodes().item(0).getNodeValue();

                        // The preview name becomes a drawable resource id that BrushAdapter later
                        // displays; an unknown name gives 0.
                        brush.preview = context.getResources().getIdentifier(eElement.getElementsByTagName("preview").item(0).getChildNodes().item(0).getNodeValue(), "drawable", context.getPackageName());

                        value = eElement.getElementsByTagName("size").item(0).getChildNodes().item(0).getNodeValue();
                        brush.size = Brush.dpToPx(context, Float.parseFloat(value));

                        value = eElement.getElementsByTagName("smudgingPatchAlpha").item(0).getChildNodes().item(0).getNodeValue();
                        brush.smudgingPatchAlpha = Float.parseFloat(value);

                        value = eElement.getElementsByTagName("spacing").item(0).getChildNodes().item(0).getNodeValue();
                        brush.spacing = Float.parseFloat(value);

                        value = eElement.getElementsByTagName("spread").item(0).getChildNodes().item(0).getNodeValue();
                        brush.spread = Float.parseFloat(value);

                        value = eElement.getElementsByTagName("textureDepth").item(0).getChildNodes().item(0).getNodeValue();
                        brush.textureDepth = Float.parseFloat(value);

                        value = eElement.getElementsByTagName("traceMode").item(0).getChildNodes().item(0).getNodeValue();
                        brush.traceMode = Boolean.parseBoolean(value);

                        value = eElement.getElementsByTagName("useDeviceAngle").item(0).getChildNodes().item(0).getNodeValue();
                        brush.useDeviceAngle = Boolean.parseBoolean(value);

                        value = eElement.getElementsByTagName("useFirstJitter").item(0).getChildNodes().item(0).getNodeValue();
                        brush.useFirstJitter = Boolean.parseBoolean(value);

                        value = eElement.getElementsByTagName("useFlowingAngle").item(0).getChildNodes().item(0).getNodeValue();
                        brush.useFlowingAngle = Boolean.parseBoolean(value);

                        value = eElement.getElementsByTagName("useSmudging").item(0).getChildNodes().item(0).getNodeValue();
                        brush.useSmudging = Boolean.parseBoolean(value);

                        // Optional; Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB
                        // and throws IllegalArgumentException on text it does not recognise.
                        if (eElement.getElementsByTagName("defaultColor").getLength() > 0) {
                            value = eElement.getElementsByTagName("defaultColor").item(0).getChildNodes().item(0).getNodeValue();
                            brush.defaultColor = Color.parseColor(value);
                        }

                        // Added only after every field has parsed, so a brush that throws midway
                        // is not stored, though brushes before it stay in the list.
                        allBrushes.add(brush);

                        count++;
                    }
                }
            } catch (SAXException | IOException e) {
                e.printStackTrace();
            }
        } catch (ParserConfigurationException e1) {
            e1.printStackTrace();
        }
        return allBrushes;
    }

    /**
     * index is a position in allBrushes, so this throws IndexOutOfBoundsException if the brushes
     * are not loaded or the index is past the end.
     */
    public static Brush getBrush(int index) {
        return allBrushes.get(index);
    }

    /**
     * Loads only while allBrushes is empty; if decryption and parsing yield no brushes, the next
     * call runs the whole load again.
     */
    public static final void loadBrushes(Context context) {
        if (allBrushes.size() == 0) {

            // The brush definitions are stored encrypted and decrypted into an XML string
            String key = MainActivity.getMatL(MainActivity.getMatM(), MainActivity.getMatH(), MainActivity.getMat1(),
                    MainActivity.getMatA(), MainActivity.getMatE(), MainActivity.getMatAI(), MainActivity.getMatAB(),
                    MainActivity.getMatEN());
            String brushesXml = MainActivity.decryptDes(MainActivity.getEVS(), key);

            try {
                // toInputStream with a named charset declares IOException, which is why this block
                // catches it; the text reaches the parser as UTF-8 bytes.
                InputStream brushesStream = IOUtils.toInputStream(brushesXml, "UTF-8");
                parseBrushes(context, brushesStream);
                // The split runs once, right after parsing, so both lists keep document order.
                for (int i = 0; i < allBrushes.size(); i++) {
                    Brush b = allBrushes.get(i);
                    if (b.getType() == 0) {
                        manualBrushes.add(b);
                    } else {
                        autoBrushes.add(b);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Log.d("abc", "abc");
    }
}
