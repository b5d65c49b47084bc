/*
 * Checks the host's routing with EcgPlugin. A known method gets its reply, an unknown one gets not
 * implemented, and a detached plugin leaves its channel unanswered.
 */
package example;

import static org.junit.Assert.assertEquals;

import app.ecg.EcgPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExampleHostTest {

    private final ExampleHost host = new ExampleHost();

    @Test
    public void ecgPluginAnswersPlatformVersionAndNothingElse() {
        assertEquals("reply: Android 15", host.call("ecg_plugin", "getPlatformVersion", null).toString());
        assertEquals("not implemented", host.call("ecg_plugin", "other", null).toString());
    }

    @Test
    public void toolsPluginAnswersPlatformVersion() {
        // The tools channel answers with the same version text.
        assertEquals("reply: Android 15", host.call("hxk_plugin", "getPlatformVersion", null).toString());
    }

    @Test
    public void detachedPluginNoLongerAnswersItsChannel() {
        host.detach(host.plugins[1]);
        // The plugin object stays in the array after detach; only its handler is gone.
        assertEquals(EcgPlugin.class, host.plugins[1].getClass());
        assertEquals("not implemented", host.call("ecg_plugin", "getPlatformVersion", null).toString());
    }
}
