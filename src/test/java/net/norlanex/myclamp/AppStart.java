/*
 * Launches MainActivity under Robolectric and reports its first screen as text lines and as a PNG
 * file. The test prints the toolbar title, each drawer menu title and the version view. It then
 * walks the fragment container through printTexts and draws the window's decor view onto a bitmap.
 * It asserts nothing; all its output goes to standard output and the image.
 */
package net.norlanex.myclamp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import net.norlanex.myclamp.views.main.MainActivity;

/**
 * Starts the app: MainActivity under Robolectric. Prints what the screen shows and saves a
 * screenshot to target/start-screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start and resume, so the drawer and the first
        // fragment exist before anything is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Toolbar: " + activity.getTitle());
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Drawer: " + menu.getItem(i).getTitle());
        }
        System.out.println("Drawer: " + ((TextView) activity.findViewById(R.id.version)).getText());
        printTexts(activity.findViewById(R.id.fragment_container));
        View screen = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's size, and createBitmap throws if the width or height
        // is zero, so the window must already have a size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create folders, so the target directory must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }

    private static void printTexts(View view) {
        // A hidden or fully transparent view is skipped together with its whole subtree, so only
        // text a user could see is printed.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // EditText and Button are TextViews too, so field contents and button labels are
            // printed as well.
            if (text.getText().length() > 0) {
                System.out.println("Work sheet: " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("Work sheet: [" + text.getHint() + "]");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
