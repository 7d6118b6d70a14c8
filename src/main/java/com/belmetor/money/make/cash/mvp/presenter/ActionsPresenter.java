/*
 * Presenter that fetches actions from its repository and tells the view to show them, or to show
 * its no-actions state when the list is empty.
 */
package com.belmetor.money.make.cash.mvp.presenter;

import com.belmetor.money.make.cash.domain.Action;
import com.belmetor.money.make.cash.mvp.repository.ActionsRepository;
import com.belmetor.money.make.cash.mvp.view.ActionsView;

import java.util.List;

public class ActionsPresenter {
    private ActionsView view;
    private ActionsRepository repository;

    public ActionsPresenter(ActionsView view, ActionsRepository repository) {
        this.view = view;
        this.repository = repository;
    }

    public void loadActions() {
        // The repository is queried on the calling thread on each call.
        List<Action> actions = repository.getActions();
        if (!actions.isEmpty()) {
            view.displayActions(actions);
        } else {
            view.displayNoActions();
        }
    }
}
