/*
 * MenuInflater that first reads the same menu XML and adds the id of each item whose
 * android:showAsAction includes always or ifRoom to the owning controller's menuItemIds, then
 * delegates to the wrapped inflater. The controllers' prepareMenu later hides those ids. The
 * context passed to super is only used for construction; menus are always built by the wrapped
 * inflater.
 */
package net.renvivel.androxplorer.ui;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WrappedMenuInflater extends MenuInflater {
    MenuInflater inflater;

    public WrappedMenuInflater(ActionBarController actionBarController, Context context, MenuInflater inflater2) {
        super(context);
        owner = actionBarController;
        inflater = inflater2;
    }

    private void collectShowAsActionIds(int menuRes) {
        boolean endTag = false;
        XmlResourceParser parser = null;
        try {
            parser = owner.activity.getResources().getXml(menuRes);
            int eventType = parser.getEventType();
            // Walks pull events until END_DOCUMENT; only item start tags with a non-zero
            // android:id are inspected.
            while (!endTag) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if (tag.equals("item")) {
                            int id = parser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", 0);
                            if (id != 0) {
                                // A missing attribute yields -1 and is skipped; never (0) or
                                // withText alone (4) also fails the bit test.
                                int action = parser.getAttributeIntValue("http://schemas.android.com/apk/res/android", "showAsAction", -1);
                                // This tests the always and ifRoom bits of the attribute value, so a
                                // combined flag such as ifRoom|withText (1|4 = 5) is also
                                // recorded.
                                if (action != -1 && (action & (MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_IF_ROOM)) != 0) {
                                	owner.menuItemIds.add(id);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        endTag = true;
                        break;
                }
                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            // Parse and read errors surface as InflateException, and the parser is closed in every
            // case.
            throw new InflateException("Error inflating menu XML", e);
        } catch (IOException e) {
            throw new InflateException("Error inflating menu XML", e);
        } finally {
            if (parser != null) parser.close();
        }
    }

	final ActionBarController owner;

    @Override
    public void inflate(int menuRes, Menu menu) {
        // Ids are collected before the menu is built, and they accumulate across inflations.
        collectShowAsActionIds(menuRes);
        inflater.inflate(menuRes, menu);
    }
}
