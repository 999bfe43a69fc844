import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.File;
import java.util.Set;

/**
 * Build step run by Maven before build/resources.py (see pom.xml): Jetifier rewrites each AAR named
 * on the command line from the old support library to AndroidX (classes, layouts, manifest).
 * NAME.aar becomes NAME-androidx.aar, and NAME.aar goes, so that only the rewritten one is unpacked.
 * An AAR already rewritten (no NAME.aar) is left as it is.
 */
public class Jetify {
    public static void main(String[] args) {
        Processor processor = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS());
        for (String path : args) {
            File aar = new File(path);
            if (aar.exists()) {
                processor.transform2(Set.of(new FileMapping(aar, new File(path.replace(".aar", "-androidx.aar")))), true, false);
                aar.delete();
            }
        }
    }
}
