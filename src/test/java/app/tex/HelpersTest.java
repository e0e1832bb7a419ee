package app.tex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.util.Base64;

import com.selvivex.android.txts2tex.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/** The helpers, grouped. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void licenseVerifierAcceptsOnlyASignatureOfTheKeysPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT);
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update("licensed data".getBytes());
        String signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);

        assertFalse(LicenseVerifier.verifyLicense("", "licensed data", signature));
        assertFalse(LicenseVerifier.verifyLicense(key, "licensed data", ""));
        assertFalse(LicenseVerifier.verifyLicense(key, "other data", signature));
        assertFalse(LicenseVerifier.verifyLicense(key, "licensed data", "not base64 !"));
        assertTrue(LicenseVerifier.verifyLicense(key, "licensed data", signature));
    }

    @Test
    public void storageUtilsComparesTheFreeShareOfTheDataDirectory() throws Exception {
        Application app = Host.setUp();
        File data = Environment.getDataDirectory();
        assertEquals(Math.round(100.0 * data.getFreeSpace() / data.getTotalSpace()) > 10, StorageUtils.hasFreeDataSpace());
        new File(app.getFilesDir(), "sub").mkdirs();
        StorageUtils.measureAppSize(app);
    }

    @Test
    public void fileUtilsCopiesAppendsWrapsAndCodes() throws Exception {
        File dir = Files.createTempDirectory("files").toFile();
        String a = new File(dir, "a.txt").getPath(), b = new File(dir, "b.txt").getPath();
        FileUtils.writeFile("one", a);
        FileUtils.appendLine("two", a);
        assertEquals("one\ntwo\n", FileUtils.readFile(a));
        FileUtils.copyFile(a, b, false);
        FileUtils.copyFile(a, b, true);
        assertEquals("one\ntwo\none\ntwo\n", FileUtils.readFile(b));
        FileUtils.copyFileToDirectory(dir.getPath() + "/", "a.txt", dir.getPath() + "/copy/");
        assertEquals("one\ntwo\n", FileUtils.readFile(dir.getPath() + "/copy/a.txt"));
        FileUtils.deleteRecursive(new File(dir, "copy"));
        assertFalse(new File(dir, "copy").exists());

        assertEquals("aaa\nbbb\nccc", FileUtils.wrapText("aaa bbb ccc", 5));
        assertEquals("abcde\nfgh", FileUtils.wrapText("abcdefgh", 5));
        FileUtils.writeWrappedLines("aaa bbb\nc", a);
        assertEquals("aaa bbb\nc\n", FileUtils.readFile(a));

        assertEquals("bcd", FileUtils.encrypt("abc"));
        assertEquals("abc", FileUtils.decrypt(FileUtils.encrypt("abc")));
        assertEquals("cba", FileUtils.reverse("abc"));
    }

    @Test
    public void inputFiltersRejectWhatNamesAndNotesMayNotHold() throws Exception {
        Application app = Host.setUp();
        SpannableStringBuilder empty = new SpannableStringBuilder();
        assertEquals("a?b", InputFilters.FILENAME_FILTER.filter("a|b", 0, 3, empty, 0, 0).toString());
        assertNull(InputFilters.FILENAME_FILTER.filter("a b", 0, 3, empty, 0, 0));
        assertEquals("", InputFilters.SINGLE_LINE_FILTER.filter("a\nb", 0, 3, empty, 0, 0));
        assertNull(InputFilters.SINGLE_LINE_FILTER.filter("ab", 0, 2, empty, 0, 0));
        assertEquals("_", InputFilters.filterFileName(" ", 0, 1, empty, 0, 0, app));
        assertEquals("ab", InputFilters.filterFileName("a b", 0, 3, empty, 0, 0, app));
        assertEquals("ab", InputFilters.filterNoteText("a|b", 0, 3, empty, 0, 0, app));
        assertEquals("a_b", InputFilters.filterNoteText("a_b", 0, 3, empty, 0, 0, app));
    }
}
