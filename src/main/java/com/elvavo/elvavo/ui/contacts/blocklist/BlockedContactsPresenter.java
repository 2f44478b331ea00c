/*
 * Passes contact data and block results from the interactor to the attached view. start registers
 * this presenter with the interactor, which starts the initial load, and destroyView unregisters
 * it; resume, pause and destroy do nothing. blockContact and unblockContact are forwarded
 * unchanged.
 */
package com.elvavo.elvavo.ui.contacts.blocklist;

import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.type.ElvavoError;

import java.util.List;

final class BlockedContactsPresenter implements IBlockedContactsInteractor.DataListener, IBlockedContactsPresenter {
    private final IBlockedContactsInteractor interactor;
    private IBlockedContactsView view;

    BlockedContactsPresenter(IBlockedContactsInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    public void attachView(IBlockedContactsView view) {
        this.view = view;
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void start() {
        interactor.registerListener(this);
    }

    @Override
    public void destroy() {

    }

    @Override
    public void destroyView() {
        interactor.unregisterListener(this);
    }

    @Override
    public void blockContact(ContactItem item) {
        interactor.blockContact(item);
    }

    @Override
    public void unblockContact(ContactItem item) {
        interactor.unblockContact(item);
    }

    @Override
    public void onContactsLoaded(List<ContactItem> contactItems) {
        // Only a full load recomputes the empty state, before the rows are replaced; appended
        // batches leave it as it was.
        if (view != null) {
            view.setEmptyState(contactItems.isEmpty());
            view.showContacts(contactItems);
        }
    }

    @Override
    public void onContactsAdded(List<ContactItem> contactItems) {
        if (view != null) {
            view.appendContacts(contactItems);
        }
    }

    @Override
    public void onBlockStateChanged(boolean success, ElvavoError elvavoError, ContactItem item) {
        // Successful changes are not shown. Unlike the load callbacks, this does not check view
        // for null, so a failure needs attachView to have run.
        if (!success) {
            view.showError(elvavoError);
        }
    }
}
