/*
 * Builds a message template without the map behind it, from message, the header made from title
 * and headerAction, and the buttons in actionsList. Each host request runs updateData and then
 * buildTemplate, so a subclass fills message and actionsList in updateData before the template is
 * made.
 */
package com.lorvonex.androidsphere.androidauto.screens;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.model.Action;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.Template;

import com.lorvonex.androidsphere.androidauto.model.UIActionModel;

import java.util.ArrayList;

/**
 * A message with a title and its buttons.
 */
public abstract class DialogScreen extends GemScreen {
    public String message = "";
    public ArrayList<UIActionModel> actionsList = new ArrayList<>();

    protected DialogScreen(@NonNull CarContext context) {
        super(context, false);
    }

    @Override
    protected Template buildTemplate() {
        MessageTemplate.Builder builder = new MessageTemplate.Builder(message);
        if (toHeader() != null)
            builder.setHeader(toHeader());
        if (loading)
            builder.setLoading(true);
        // A model whose toAction yields null is skipped, so a null entry in actionsList adds no
        // button.
        for (UIActionModel model : actionsList) {
            Action action = toAction(model);
            if (action != null)
                builder.addAction(action);
        }
        // The buttons are added anew by each updateData.
        actionsList.clear();
        return builder.build();
    }
}
