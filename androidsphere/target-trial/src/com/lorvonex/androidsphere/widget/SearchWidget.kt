package com.lorvonex.androidsphere.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews

import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.intents.IntentsActivity
import com.lorvonex.androidsphere.utils.AppUtils

/**
 * Implementation of App Widget functionality.
 */
class SearchWidget : AppWidgetProvider() {

    override fun onUpdate(
        context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray
    ) {
        // There may be multiple widgets active, so update all of them
        for (appWidgetId in appWidgetIds) {
            // Each ID gets a full rebuild of text and click handlers.
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onAppWidgetOptionsChanged(
        context: Context?, appWidgetManager: AppWidgetManager?, appWidgetId: Int, newOptions: Bundle?
    ) {
        // Without all three arguments nothing is updated, and the buttons keep their current
        // visibility.
        if (context == null || appWidgetManager == null || newOptions == null) return
        val minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)
        val remoteViews = RemoteViews(context.packageName, R.layout.search_widget)
        // The minimum width is in dp; if the option is missing, getInt returns 0, so the extra
        // buttons are hidden.
        if (minWidth < 220) {
            // Hide the extra buttons on narrow widgets
            remoteViews.setViewVisibility(R.id.gas_button, View.GONE)
            remoteViews.setViewVisibility(R.id.restaurant_button, View.GONE)
        }
        else {
            remoteViews.setViewVisibility(R.id.gas_button, View.VISIBLE)
            remoteViews.setViewVisibility(R.id.restaurant_button, View.VISIBLE)
        }
        // Only change visibility, keeping the text and click handlers already set
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews)
    }

    private fun updateAppWidget(
        context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int
    ) {
        // Construct the RemoteViews object
        val views = RemoteViews(context.packageName, R.layout.search_widget)
        // In right-to-left writing the two words swap order, so the app name comes first.
        val searchText =
            if (AppUtils.isRTLWriting) "${context.getString(R.string.eStrAppName)} ${context.getString(R.string.eStrSearch)}"
            else "${context.getString(R.string.eStrSearch)} ${context.getString(R.string.eStrAppName)}"
        views.setTextViewText(R.id.search_text, searchText)

        // Each call makes an ACTION_VIEW intent to IntentsActivity carrying the given URI, scoped
        // to this widget.
        fun getOnClickIntent(uriString: String): PendingIntent {
            val clickIntent = Intent(context, IntentsActivity::class.java)
            clickIntent.action = Intent.ACTION_VIEW
            clickIntent.data = Uri.parse(uriString)
            // FLAG_IMMUTABLE only exists from API 23, and from API 31 an explicit mutability flag
            // is required.
            return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // Every button shares appWidgetId as request code; the five intents stay separate
                // PendingIntents only because their data URIs differ.
                PendingIntent.getActivity(context, appWidgetId, clickIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT) // for API version 23+
            }
            else PendingIntent.getActivity(context, appWidgetId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT)// for backward compatibility
        }

        views.setOnClickPendingIntent(R.id.search_button, getOnClickIntent("magicearth://?open_search"))
        views.setOnClickPendingIntent(R.id.home_button, getOnClickIntent("magicearth://?navigate_home"))
        views.setOnClickPendingIntent(R.id.work_button, getOnClickIntent("magicearth://?navigate_work"))
        views.setOnClickPendingIntent(R.id.gas_button, getOnClickIntent("magicearth://?search_poi_category&id=0"))
        views.setOnClickPendingIntent(R.id.restaurant_button, getOnClickIntent("magicearth://?search_poi_category&id=2"))

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    override fun onEnabled(context: Context) {
    }

    override fun onDisabled(context: Context) {
    }
}
