/*
 * Declares an app widget provider that adds only a zero constant and no callbacks of its own.
 */
package app.widget;

import android.appwidget.AppWidgetProvider;

public final class WidgetProvider extends AppWidgetProvider {
  public static final int DEFAULT_VALUE;

  static {
    DEFAULT_VALUE = 0;
  }
}
