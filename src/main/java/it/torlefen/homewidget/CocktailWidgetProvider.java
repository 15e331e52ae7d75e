/*
 * Forwards widget broadcasts to per-widget objects that the application holds and looks up by
 * widget id. Deletions and updates go to the application's delete and update calls, and taps go to
 * the matching widget's view object.
 */
package it.torlefen.homewidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import it.torlefen.application.CocktailApplication;

public class CocktailWidgetProvider extends AppWidgetProvider {

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int WidgetId : appWidgetIds) {
            ((CocktailApplication) context.getApplicationContext()).DeleteWidgetNew(WidgetId);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for (int WidgetId : appWidgetIds) {
            ((CocktailApplication) context.getApplicationContext()).UpdateWidgetNew(WidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs first so standard widget broadcasts still reach onUpdate and onDeleted.
        super.onReceive(context, intent);
        // Only this app's own actions, all prefixed with WIDGET_PATH, are handled further.
        if (intent.getAction() != null && intent.getAction().startsWith(WidgetObj.WIDGET_PATH)) {
            // Defaults to 0 when the extra is missing.
            int widgetId = intent.getIntExtra("widgetId", 0);
            if (intent.getAction().equals(WidgetObj.ACTION_SHOW_COCKTAIL)) {
                // This is -1 when the extra is missing; showCocktail then opens no activity but
                // still starts the loading cycle.
                long cocktailId = intent.getLongExtra(WidgetObj.RANDOM_COCKTAIL_ID, -1);
                ((CocktailApplication) context.getApplicationContext()).GetViewNew(widgetId).showCocktail(cocktailId);
            } else {
                ((CocktailApplication) context.getApplicationContext()).GetViewNew(widgetId).OnClickWidget();

            }
        }
    }
}
