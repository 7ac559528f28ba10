package me.meia.meiaedu;

import static me.meia.meiaedu.Screens.restore;
import static me.meia.meiaedu.Screens.signedOutOnNewDevice;
import static me.meia.meiaedu.Screens.snapshot;

import com.google.gson.JsonObject;

import me.meia.standin.BackEnd;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * A test of screens against the back-end stand-in: each test starts signed out on a new device,
 * and its changes to the back end's store are undone after it.
 */
public abstract class StandInTest {

    protected MeiaApplication mApp;
    protected BackEnd mBackEnd;
    private JsonObject mStore;

    @Before
    public void setUp() throws Exception {
        mApp = (MeiaApplication) RuntimeEnvironment.getApplication();
        mBackEnd = signedOutOnNewDevice(mApp);
        mStore = snapshot(mBackEnd);
    }

    @After
    public void tearDown() {
        restore(mBackEnd, mStore);
    }
}
