/*
 * Gives every placed widget a button that, when tapped, broadcasts the "WIDGET_FLASHLIGHT" action
 * to FlashlightWidgetReceiver, which toggles the torch and redraws the widget.
 */
package com.ralvalor.flashlight;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class FlashLightWidgetClass extends AppWidgetProvider
{
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        for(int i=0; i<appWidgetIds.length; i++)
        {
            int widgetId = appWidgetIds[i];

            Intent intent = new Intent(context, FlashlightWidgetReceiver.class);
            intent.setAction("WIDGET_FLASHLIGHT");
            // Request code 0 and an identical intent for every widget id mean all widgets share
            // one PendingIntent. FLAG_UPDATE_CURRENT reuses that intent instead of creating
            // another.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            remoteViews.setOnClickPendingIntent(R.id.imageButton1, pendingIntent);
            // Only the click handler is set here, so the button shows the layout's default image
            // until the receiver redraws it.
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }
}
