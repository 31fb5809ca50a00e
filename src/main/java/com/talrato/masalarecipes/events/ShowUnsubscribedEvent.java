/*
 * Has no fields; only the type of an instance carries information.
 */
package com.talrato.masalarecipes.events;

public class ShowUnsubscribedEvent {

    public ShowUnsubscribedEvent() {

    }
}
