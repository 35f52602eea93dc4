/*
 * Small UI helpers: a long toast centred on screen, and a title image picked at random from nine
 * drawables so that the same one never appears twice in a row.
 */
package app.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageSwitcher;
import android.widget.Toast;

import com.cyvotra.pddru2016.MyApp;
import com.cyvotra.pddru2016.R;

import java.util.Random;

public abstract class UiHelper {

    public static void showToast(Context pCtx, String pText) {

        Toast toast = Toast.makeText(pCtx, pText, Toast.LENGTH_LONG);

        // Centres the toast instead of leaving it at the default bottom position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void setRandomTitleImage(ImageSwitcher switcher) {

        Random random = new Random();
        int v = 0;
        // Draws 0 to 8 and draws again until the value differs from the index stored in the shared
        // app state. That index is then updated for the next call.
        do {
            v = random.nextInt(9);
        } while (v == MyApp.appState.lastTitleIndex);
        MyApp.appState.lastTitleIndex = v;
        int resid = R.drawable.ic_title001;

        switch (v) {
            case 0: resid = R.drawable.ic_title001; break;
            case 1: resid = R.drawable.ic_title002; break;
            case 2: resid = R.drawable.ic_title003; break;
            case 3: resid = R.drawable.ic_title004; break;
            case 4: resid = R.drawable.ic_title005; break;
            case 5: resid = R.drawable.ic_title006; break;
            case 6: resid = R.drawable.ic_title007; break;
            case 7: resid = R.drawable.ic_title008; break;
            case 8: resid = R.drawable.ic_title009; break;
            default: return;
        }

        switcher.setImageResource(resid);
    }
}
