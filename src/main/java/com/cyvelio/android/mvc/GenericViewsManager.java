/*
 * Shows activities and dialogs one at a time. Requests wait in a queue, only the head is
 * displayed, and the next request is displayed only after viewDisplayed confirms the head's id.
 */
package com.cyvelio.android.mvc;

import android.content.Intent;

import com.cyvelio.android.engine.CommonUIDialogRequest;

import java.util.ArrayList;
import java.util.List;

public class GenericViewsManager {
    public static final String GENERIC_DISPLAY_REQUEST_ID_PARAM = "GENERIC_DISPLAY_REQUEST_ID_PARAM";
    private static GenericViewsManager ourInstance = new GenericViewsManager();

    private static long idGenerator = 0;

    /**
     * The counter is pre-incremented, so the first id is 1.
     */
    public static long nextId() {
        return ++idGenerator;
    }

    public static GenericViewsManager getInstance() {
        return ourInstance;
    }

    List<DisplayRequest> queue = new ArrayList<>();

    private GenericViewsManager() {
    }

    public void display(Intent intent) {
        handleDisplayRequest(new ActivityDisplayRequest(intent));
    }

    public void display(CommonUIDialogRequest request) {
        handleDisplayRequest(new DialogDisplayRequest(request));
    }

    /**
     * Displays the request only if it is the only entry in the queue; otherwise it waits behind
     * the current head.
     */
    public void handleDisplayRequest(DisplayRequest request) {
        queue.add(request);
        if (queue.size() != 1)
            return;
        request.display();
    }

    /**
     * Ids that do not match the head, and calls on an empty queue, are ignored, so a stray
     * confirmation cannot advance the queue.
     */
    public void viewDisplayed(final long requestUID) {
        if (queue.size() == 0)
            return;

        if (queue.get(0).getId() != requestUID)
            return;

        queue.remove(0);
        if (queue.size() > 0)
            queue.get(0).display();
    }
}
