package valdalix.activitys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import valdalix.database.StoreFile;
import valdalix.model.LinsenaUtil;

/** Steps the local-library tests share: open Main from a grid tile, tap popup items and rows. */
class Library {
    /** Main as tiles 6 to 9 open it, with the user folder the login leaves. */
    static Main open(int tile) {
        new File(LinsenaUtil.getUserDir()).mkdirs();
        return Robolectric.buildActivity(Main.class, new Intent().putExtra("TIME_FUNCTION_ID", tile)).setup().get();
    }

    /** Tile 7's library (cet4) with the given book made active, as ChooseBook does. */
    static String words(int book) {
        open(7);
        String db = LinsenaUtil.getUserDir() + "Writing/Writing.db";
        new StoreFile(db).SetActiveBook(book);
        return db;
    }

    /** Taps a popup item: its id comes back as the request code through TouchMove. */
    static void menu(Activity activity, int id) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), -1, null);
    }

    /** Taps the positive button of the dialog on show. */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static Object row(ListView list, int position) {
        return list.getAdapter().getItem(position);
    }
}
