/*
 * View side of the actions screen: it shows a list of actions or an empty state.
 */
package com.belmetor.money.make.cash.mvp.view;

import com.belmetor.money.make.cash.domain.Action;

import java.util.List;

public interface ActionsView {
    void displayActions(List<Action> actions);
    void displayNoActions();
}
