package app.reader;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Property;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/* Left out: imports used only by the library copies left out below.
import digest.Md5Engine;
import drawing.AnimatedTarget;
import interpolation.PathInterpolatorHolder;
import keyframe.FloatKeyframeSet;
import keyframe.IntKeyframeSet;
import keyframe.PropertyValues;
*/

import br.com.telbetix.leitor_manga.KuroReaderApp;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class UpdateInfo {

    public int the_versionCode;
    public Object getPathPoints;
    public long getDuration;
    public final Object target;
    public Object extra;

    /* Left out: an animated-drawable keyframe builder (Android-SpinKit's sprite animator, not served) and an MD5 block feeder (a digest copy) merged into this class; nothing in the app builds them. The app's part is the update description parsed from XML below.
    public UpdateInfo(AnimatedTarget target) {
        getDuration = 2000;
        the_versionCode = 0;
        this.target = new HashMap<>();
        getPathPoints = target;
    }

    public ObjectAnimator buildAnimator() {
        HashMap valueHolders = (HashMap) target;
        PropertyValuesHolder[] valuesHolders = new PropertyValuesHolder[valueHolders.size()];
        int index = 0;

        for (Map.Entry entry : (Set<Map.Entry>) valueHolders.entrySet()) {
            PropertyValues valuesHolder = (PropertyValues) entry.getValue();
            Keyframe[] keyframes = new Keyframe[valuesHolder.fractions.length];
            float lastFraction = valuesHolder.fractions[the_versionCode];

            for (int i = the_versionCode; i < the_versionCode + valuesHolder.values.length; i++) {
                int keyIndex = i - the_versionCode;
                int dataIndex = i % valuesHolder.values.length;
                float fraction = valuesHolder.fractions[dataIndex] - lastFraction;

                if (fraction < 0) {
                    fraction += valuesHolder.fractions[valuesHolder.fractions.length - 1];
                }
                if (valuesHolder instanceof IntKeyframeSet) {
                    keyframes[keyIndex] = Keyframe.ofInt(fraction, ((Integer) valuesHolder.values[dataIndex]));
                } else if (valuesHolder instanceof FloatKeyframeSet) {
                    keyframes[keyIndex] = Keyframe.ofFloat(fraction, ((Float) valuesHolder.values[dataIndex]));
                } else {
                    keyframes[keyIndex] = Keyframe.ofObject(fraction, valuesHolder.values[dataIndex]);
                }
            }

            valuesHolders[index] = PropertyValuesHolder.ofKeyframe(valuesHolder.property, keyframes);
            index++;
        }

        var  objectAnimator = ObjectAnimator.ofPropertyValuesHolder(((AnimatedTarget) getPathPoints), valuesHolders);
        objectAnimator.setDuration(getDuration);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setInterpolator(((Interpolator) extra));
        return objectAnimator;
    }

    public void setPathPoints(float... f) {
        PathInterpolator pathInterpolator = new PathInterpolator(0.42f, 0, .58f, 1f);
        PathInterpolatorHolder animInterpolator = new PathInterpolatorHolder(pathInterpolator);
        animInterpolator.pathPoints = f;
        extra = (animInterpolator);
    }

    public void addFloatKeyframes(float[] fraction, Property property, Float[] value) {
        if (fraction.length != value.length) {
            throw new IllegalStateException(String.format(Locale.getDefault(),
                    "The fractions.length must equal values.length, fraction.length[%d], values.length[%d]",
                    fraction.length, value.length));
        }
        ((HashMap) target).put(property.getName(), new FloatKeyframeSet(fraction, property, value));
    }

    public void addIntKeyframes(float[] fraction, Property property, Integer[] value) {
        if (fraction.length != value.length) {
            throw new IllegalStateException(String.format(Locale.getDefault(),
                    "The fractions.length must equal values.length, fraction.length[%d], values.length[%d]",
                    fraction.length, value.length));
        }
        ((HashMap) target).put(property.getName(), new IntKeyframeSet(fraction, property, value));
    }

    public UpdateInfo(Md5Engine engine) {
        this.target = engine;
        getPathPoints = new byte[16];
        extra = new byte[1];
    }

    // Feeds input into the engine in 16-byte blocks, keeping any tail in the buffer.
    public void update(int offset, byte input[], int length) {
        byte buffer[] = (byte[]) getPathPoints;
        Md5Engine md5 = (Md5Engine) target;
        int left = 16 - the_versionCode;
        int position = offset;
        int remaining = length;
        if (the_versionCode > 0) {
            if (length >= left) {
                System.arraycopy(input, position, buffer, the_versionCode, left);
                Md5Engine.unpack(buffer, 0, md5.words, 16);
                md5.processBlock(md5.words);
                remaining -= left;
                position += left;
                the_versionCode = 0;
            }
        }

        while (remaining >= 16) {
            Md5Engine.unpack(input, position, md5.words, 16);
            md5.processBlock(md5.words);
            position += 16;
            remaining -= 16;
        }

        if (remaining > 0) {
            System.arraycopy(input, position, buffer, the_versionCode, remaining);
            the_versionCode += remaining;
        }
        getDuration += length;
    }
    */

    public UpdateInfo(String updateXml) {
        the_versionCode = -1;
        getPathPoints = "";
        getDuration = -1;
        extra = "";
        target = new ArrayList<ApkInfo>();
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
        }
        DocumentBuilder db;
        try {
            db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(updateXml));
            Document doc = db.parse(is);
            Node xpackage = doc.getElementsByTagName("package").item(0).getFirstChild();
            String packagex = xpackage.getNodeValue();
            String packagename = KuroReaderApp.getInstance().getPackageName();
            if (packagex != null && packagename != null && packagex.equals(packagename)) {
                Element version = (Element) doc.getElementsByTagName("versions").item(0);
                Node version_build = version.getElementsByTagName("build").item(0);
                the_versionCode = Integer.parseInt(version_build.getAttributes().getNamedItem("number").getNodeValue());
                getPathPoints = version_build.getAttributes().getNamedItem("name").getNodeValue();
                getDuration = Long.parseLong(version_build.getAttributes().getNamedItem("release").getNodeValue());
                NodeList apks = version.getElementsByTagName("apk");
                for (int x = 0; x < apks.getLength(); x++) {
                    Node apk = apks.item(x);
                    ApkInfo apkinfo = new ApkInfo();
                    apkinfo.size = -1;
                    apkinfo.target = apk.getAttributes().getNamedItem("target").getNodeValue();
                    apkinfo.size = Long.parseLong(apk.getAttributes().getNamedItem("size").getNodeValue());
                    Node md5 = apk.getAttributes().getNamedItem("md5");
                    md5.getNodeValue();
                    apkinfo.url = apk.getFirstChild().getNodeValue();
                    ((ArrayList<ApkInfo>) target).add(apkinfo);
                }
                Element changelog = (Element) doc.getElementsByTagName("changelog").item(0);
                NodeList changelog_builds = changelog.getElementsByTagName("build");
                PackageInfo pinfo;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    pinfo = KuroReaderApp.getInstance().getPackageManager().getPackageInfo(KuroReaderApp.getInstance().getPackageName(), PackageManager.PackageInfoFlags.of(0));
                } else {
                    pinfo = KuroReaderApp.getInstance().getPackageManager().getPackageInfo(KuroReaderApp.getInstance().getPackageName(), 0);
                }
                StringBuilder data = new StringBuilder();
                for (int x = 0; x < changelog_builds.getLength(); x++) {
                    Node changelog_build = changelog_builds.item(x);
                    int the_versionCode = Integer.parseInt(changelog_build.getAttributes().getNamedItem("number").getNodeValue());
                    if (the_versionCode > pinfo.versionCode) {
                        data.append(changelog_build.getTextContent()).append("<br>");
                    }
                }
                extra = (data.toString());
            }
        } catch (ParserConfigurationException | IOException | SAXException | NullPointerException ignored) {
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
