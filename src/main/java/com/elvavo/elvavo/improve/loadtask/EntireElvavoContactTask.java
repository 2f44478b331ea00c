package com.elvavo.elvavo.improve.loadtask;

import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.ui.contacts.UserContactType;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Merges Elvavo contacts with social contacts. Social rows are only queried when the Elvavo rows
 * come up short of loadCount.
 */
public class EntireElvavoContactTask extends LoadTask<ContactItem> {

    public EntireElvavoContactTask(List<ContactItem> items, int loadCount) {
        super(items, loadCount);
    }

    @Override
    public List<ContactItem> loadPrevious() throws Exception {
        List<ContactItem> contactItems = Lists.newArrayList();
        List<ContactItem> existItems = getItems();
        int loadCount = getPageSize();

        final ElvavoContactTask elvavoContactTask = new ElvavoContactTask(existItems, loadCount);
        final List<ContactItem> freshItems = elvavoContactTask.loadPrevious();
        contactItems.addAll(freshItems);

        // For example, with loadCount 50 and 30 Elvavo items returned, the social query also runs.
        if (freshItems.size() < loadCount) {
            final SocialContactTask socialContactTask = new SocialContactTask(existItems, loadCount);
            final List<ContactItem> totalItems = socialContactTask.loadPrevious();
            contactItems.addAll(totalItems);
        }

        sortByLabel(contactItems);

        return contactItems;
    }

    @Override
    public List<ContactItem> loadNext() throws Exception {
        List<ContactItem> contactItems = Lists.newArrayList();
        List<ContactItem> existItems = getItems();
        int loadCount = getPageSize();

        final ElvavoContactTask elvavoContactTask = new ElvavoContactTask(existItems, loadCount);
        final List<ContactItem> freshItems = elvavoContactTask.loadNext();
        contactItems.addAll(freshItems);

        if (freshItems.size() < loadCount) {
            // Only the social items already held are passed on, which keeps Elvavo items out of the
            // social task's existing list. When there are none, social loading starts from the
            // beginning with loadPrevious.
            List<ContactItem> socialItems = Lists.newArrayList();
            for (ContactItem item : existItems) {
                if (item.getContactType() == UserContactType.ELVAVO_SOCIAL) {
                    socialItems.add(item);
                }
            }

            final SocialContactTask socialContactTask = socialItems.isEmpty() ? new SocialContactTask(existItems, loadCount) : new SocialContactTask(socialItems, loadCount);
            contactItems.addAll(socialItems.isEmpty() ? socialContactTask.loadPrevious() : socialContactTask.loadNext());
        }

        sortByLabel(contactItems);

        return contactItems;
    }

    /**
     * Unlike loadPrevious and loadNext, this result is not sorted: all Elvavo items come first, then
     * all social items.
     */
    @Override
    public List<ContactItem> loadAll() throws Exception {
        List<ContactItem> contactItems = Lists.newArrayList();
        List<ContactItem> existItems = getItems();
        int loadCount = getPageSize();

        final ElvavoContactTask elvavoContactTask = new ElvavoContactTask(existItems, loadCount);
        contactItems.addAll(elvavoContactTask.loadAll());

        final SocialContactTask socialContactTask = new SocialContactTask(existItems, loadCount);
        contactItems.addAll(socialContactTask.loadAll());

        return contactItems;
    }

    private void sortByLabel(final List<ContactItem> contactItems) {
        // The collator uses the default locale, so the order of letter-led names follows the
        // device language.
        Collator collator = Collator.getInstance();
        Collections.sort(contactItems, new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {
                return compareLabels((ContactItem) o1, (ContactItem) o2);
            }

            public int compareLabels(ContactItem contactItem1, ContactItem contactItem2) {
                String label1 = contactItem1.getDisplayName();
                String label2 = contactItem2.getDisplayName();
                boolean isLetter1 = !TextUtils.isEmpty(label1) && Character.isLetter(label1.charAt(0));
                boolean isLetter2 = !TextUtils.isEmpty(label2) && Character.isLetter(label2.charAt(0));
                // labels not starting with a letter come first
                if (!isLetter1 || !isLetter2) {
                    // Non-letter labels, including null or empty ones, compare equal to each
                    // other. Collections.sort is stable, so they keep their incoming order ahead
                    // of the letter-led names.
                    return isLetter1 == isLetter2 ? 0 : (isLetter1 ? 1 : -1);
                }
                return collator.compare(label1, label2);
            }

        });
    }
}
