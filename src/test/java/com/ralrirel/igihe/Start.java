/*
 * Prints a plain-text dump of the launched main screen: the toolbar title, the drawer menu as an
 * indented tree, the slide header's size and visibility with each attached page's text, and the
 * section's content. It asserts nothing, so it fails only when launching or one of the view casts
 * throws. Content children other than a RecyclerView are printed as lying over the list.
 */
package com.ralrirel.igihe;

import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (mvn -q test -Dtest=Start): starts the news web service stand-in, launches
 * MainActivity as the phone's launcher does and prints what the screen shows. The default test run
 * leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends Host {

    @Test
    public void start() throws Exception {
        grantStorage();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();

        System.out.println("Toolbar: " + ((TextView) activity.findViewById(R.id.toolbar_title)).getText());
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        System.out.println("Drawer:");
        print(menu, "  ");
        ViewPager slides = (ViewPager) activity.findViewById(R.id.fragment_slide_pagination_viewPager);
        // A pager without an adapter prints "empty". isShown is false when any ancestor is not
        // visible, so a gone header container prints as hidden.
        System.out.println("Slide header: " + (slides.getAdapter() == null ? "empty" : slides.getAdapter().getCount() + " slides")
                + (slides.isShown() ? "" : ", hidden"));
        // Only the pages that the pager has attached as child views are printed, not every slide
        // in the adapter.
        for (int i = 0; i < slides.getChildCount(); i++) {
            System.out.println("  " + text(slides.getChildAt(i)));
        }
        System.out.println("Section:");
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.fragment_main_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof RecyclerView) {
                RecyclerView list = (RecyclerView) child;
                // Only rows that the RecyclerView has laid out as children are visited, and rows
                // whose text is empty are skipped.
                for (int row = 0; row < list.getChildCount(); row++) {
                    String text = text(list.getChildAt(row));
                    if (!text.isEmpty()) {
                        System.out.println("  row " + row + ": " + text);
                    }
                }
            } else {
                System.out.println("  shown over the list: " + text(child));
            }
        }
    }

    /**
     * Walks the menu depth first and adds two spaces of indent for each submenu level. The checked
     * item is marked " (open)".
     */
    private static void print(Menu menu, String indent) {
        for (int i = 0; i < menu.size(); i++) {
            System.out.println(indent + menu.getItem(i).getTitle() + (menu.getItem(i).isChecked() ? " (open)" : ""));
            if (menu.getItem(i).hasSubMenu()) {
                print(menu.getItem(i).getSubMenu(), indent + "  ");
            }
        }
    }
}
