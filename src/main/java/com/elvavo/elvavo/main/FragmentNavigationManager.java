/*
 * Wraps a FragmentManager to navigate between fragments shown in one content container,
 * identifying each by a tag made from its class name plus an optional suffix. Callers get a
 * Transaction from beginTransaction, choose one replace, add or remove operation and any options,
 * then commit. The chosen operation is kept as a Chain and runs only at commit, where animations
 * and the back-stack strategy are applied before the commit. Commit and the back-stack pops notify
 * the FragmentProcessors registered here with the fragment now in the container.
 */
package com.elvavo.elvavo.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.elvavo.Log;
import com.welvetra.wispiapp.R;

import java.util.HashSet;
import java.util.Set;

public class FragmentNavigationManager {

    static final String logTag = FragmentNavigationManager.class.getSimpleName();

    final FragmentManager fragmentManager;
    /**
     * A HashSet, so a processor registered twice is notified once, and notification order is not
     * defined.
     */
    final Set<FragmentProcessor> processors = new HashSet<>();

    public FragmentNavigationManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void addFragmentProcessor(FragmentProcessor processor) {
        processors.add(processor);
    }

    public void removeFragmentProcessor(FragmentProcessor processor) {
        processors.remove(processor);
    }

    public Transaction beginTransaction() {
        return new Transaction(this);
    }

    public void popBackStack() {
        Log.debug(logTag, "popBackStack()");
        // The pop runs synchronously, so the container lookup below already sees the fragment that
        // is now on top.
        fragmentManager.popBackStackImmediate();
        //update fragmentInfo
        Fragment fragment = findFragmentById(R.id.content_container);
        if (fragment == null) {
            return;
        }

        // Processors are told only when the container holds a fragment whose class maps to a
        // FragmentInfo.
        FragmentInfo fInfo = FragmentInfo.findByFragmentClass(fragment.getClass());
        if (fInfo == null) {
            return;
        }

        for (FragmentProcessor processor : processors) {
            processor.onFragmentChanged(fragment, fInfo);
        }
    }

    private Fragment findFragmentById(int id) {
        return fragmentManager.findFragmentById(id);
    }

    public boolean popBackStackTo(FragmentInfo info, String suffix) {
        return popBackStackTo(getTag(info.getClazz(), suffix));
    }

    public boolean popBackStackTo(FragmentInfo info) {
        return popBackStackTo(getTag(info.getClazz(), null));
    }

    public boolean popBackStackTo(String tag) {
        // Flag 0 pops the entries above the one with this name and leaves that entry on top; the
        // result is false when no entry has the name.
        boolean isPopped = fragmentManager.popBackStackImmediate(tag, 0);
        Log.debug(logTag, "popBackStackTo(): " + tag + " isPopped = " + isPopped);

        if (isPopped) {
            //update fragmentInfo
            Fragment fragment = findFragmentById(R.id.content_container);
            FragmentInfo fInfo = FragmentInfo.findByFragmentClass(fragment.getClass());
            if (fInfo != null) {
                for (FragmentProcessor processor : processors) {
                    processor.onFragmentChanged(fragment, fInfo);
                }
            }
        }

        return isPopped;
    }

    public void clearBackStack() {
        Log.debug(logTag, "clearBackStack()");
        // A null name with the inclusive flag pops every back-stack entry.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public boolean hasFragment(FragmentInfo info) {
        return hasFragment(info, null);
    }

    public boolean hasFragment(FragmentInfo info, String tagSuffix) {
        return fragmentManager.findFragmentByTag(getTag(info.getClazz(), tagSuffix)) != null;
    }

    public int getFragmentCount() {
        int count = 0;
        // The list from getFragments can hold null slots, so only non-null fragments are counted.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * For example, class a.b.Home with suffix "#2" gives "a.b.Home#2"; a null suffix gives just
     * "a.b.Home".
     */
    public String getTag(Class<? extends Fragment> clazz, String tagSuffix) {
        String tag = clazz.getName();
        if (tagSuffix != null) {
            tag += tagSuffix;
        }
        return tag;
    }

    /**
     * With retain, the method returns a fragment already registered under the suffix-less tag.
     * Otherwise, or when none exists, it creates a new instance, and it returns null if creation
     * fails.
     */
    public Fragment obtainFragment(FragmentInfo fInfo, boolean retain) {
        Fragment fragment = null;
        if (retain) {
            fragment = findFragmentByInfo(fInfo, null);
            if (fragment != null) {
                return fragment;
            }
        }

        Class<? extends Fragment> clazz = fInfo.getClazz();
        try {
            // asSubclass throws ClassCastException for a non-Fragment class, and the catch below
            // turns that into a null result.
            clazz.asSubclass(Fragment.class);
            // newInstance needs an accessible no-argument constructor; its exceptions are logged
            // and leave the result null.
            fragment = clazz.newInstance();
        } catch (Exception e) {
            Log.error(logTag, e);
        }
        return fragment;
    }

    public Fragment findFragmentByInfo(FragmentInfo info, String tagSuffix) {
        return findFragmentByTag(getTag(info.getClazz(), tagSuffix));
    }

    public Fragment findFragmentByTag(String tag) {
        return fragmentManager.findFragmentByTag(tag);
    }

    public boolean isPreviousFragment(FragmentInfo fInfo) {
        // Checks the entry just below the top: with three entries it reads index 1. Entry names
        // are the tags given to addToBackStack, so only tags without a suffix can equal the bare
        // class name.
        if (this.fragmentManager.getBackStackEntryCount() > 1) {
            if (fragmentManager.getBackStackEntryAt(this.fragmentManager.getBackStackEntryCount() - 2).getName().equals(fInfo.getClazz().getName())) {

                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * A one-shot builder: each replace, add or remove overwrites the previous chain, so only the
     * last call runs. The transaction, fragment and tag are filled in lazily during commit.
     */
    public static class Transaction {

        final FragmentNavigationManager manager;

        /**
         * Must be set by replace, add or remove before commit, which calls it first.
         */
        private Chain chain;

        private FragmentProcessor processor;

        private FragmentTransactionCompleteCallback completeCallback;

        /**
         * Set during commit by prepareFragment; it stays null for fragment-based operations whose
         * class has no FragmentInfo.
         */
        private FragmentInfo fragmentInfo;

        private FragmentInfo.AnimationInfo animationInfo;

        /**
         * If null, the strategy of fragmentInfo is used instead.
         */
        private FragmentInfo.BackStackStrategy backStackStrategy;

        private String tagSuffix;

        FragmentTransaction fragmentTransaction;

        Fragment fragment;

        /**
         * Built on the first prepareFragment call and kept after that.
         */
        String tag;

        Transaction(FragmentNavigationManager manager) {
            this.manager = manager;
        }

        /**
         * Reuses a fragment already registered under the tag, or else creates one from the info.
         */
        public Transaction replace(final FragmentInfo info) {
            chain = new Chain() {
                @Override
                public boolean execute() {
                    Log.debug(logTag, "TransactionChain: replace " + info);
                    prepareFragment(info);
                    fragmentTransaction.replace(R.id.content_container, fragment, tag);
                    return true;
                }
            };
            return this;
        }

        public Transaction replace(final Fragment fragment) {
            chain = new Chain() {
                @Override
                public boolean execute() {
                    Log.debug(logTag, "TransactionChain: replace " + fragment.getClass().getSimpleName());
                    // The argument is placed even when a fragment with this tag already exists.
                    prepareFragment(fragment);
                    Transaction.this.fragment = fragment;
                    fragmentTransaction.replace(R.id.content_container, fragment, tag);
                    return true;
                }
            };
            return this;
        }

        /**
         * The log line here runs when the transaction is built, not when it is committed.
         */
        public Transaction add(final FragmentInfo info) {
            Log.debug(logTag, "TransactionChain: add " + info);
            chain = new Chain() {
                @Override
                public boolean execute() {
                    prepareFragment(info);
                    // Aborts the commit only when the fragment is added and is also the
                    // container's current one; a fragment that is added but not shown is still
                    // added again.
                    if (fragment.isAdded() && fragment.equals(manager.findFragmentById(R.id.content_container))) {
                        return false;
                    }

                    fragmentTransaction.add(R.id.content_container, fragment, tag);
                    return true;
                }
            };
            return this;
        }

        public Transaction add(final Fragment fragment) {
            Log.debug(logTag, "TransactionChain: add " + fragment.getClass().getSimpleName());
            chain = new Chain() {
                @Override
                public boolean execute() {
                    prepareFragment(fragment);
                    // Transaction.this.fragment can be a fragment already registered under the
                    // same tag rather than the argument, unlike in replace(Fragment).
                    if (Transaction.this.fragment.isAdded() && Transaction.this.fragment.equals(manager.findFragmentById(R.id.content_container))) {
                        return false;
                    }

                    fragmentTransaction.add(R.id.content_container, Transaction.this.fragment, tag);
                    return true;
                }
            };
            return this;
        }

        public Transaction remove(final FragmentInfo info) {
            Log.debug(logTag, "TransactionChain: remove " + info);
            chain = new Chain() {
                @Override
                public boolean execute() {
                    // If no fragment is registered under the tag, prepareFragment creates a new
                    // instance, and that instance is what gets removed.
                    prepareFragment(info);
                    fragmentTransaction.remove(fragment);
                    return true;
                }
            };
            return this;
        }

        public Transaction remove(final Fragment fragment) {
            Log.debug(logTag, "TransactionChain: remove " + fragment);
            chain = new Chain() {
                @Override
                public boolean execute() {
                    prepareFragment(fragment);
                    // Removes the fragment registered under the argument's tag when there is one,
                    // else the argument.
                    fragmentTransaction.remove(Transaction.this.fragment);
                    return true;
                }
            };
            return this;
        }

        public Transaction setBackStackStrategy(FragmentInfo.BackStackStrategy strategy) {
            this.backStackStrategy = strategy;
            return this;
        }

        public Transaction setTag(String tag) {
            // The value becomes a suffix added to the class name, not the whole tag.
            tagSuffix = tag;
            return this;
        }

        public Transaction setFragmentProcessor(FragmentProcessor processor) {
            // Told before the commit and before the manager's processors; it is not added to the
            // manager's set.
            this.processor = processor;
            return this;
        }

        /**
         * Told when the fragment is about to be committed (onStart) and after the commit and the
         * processors (onComplete).
         */
        public Transaction withCallback(FragmentTransactionCompleteCallback callback) {
            this.completeCallback = callback;
            return this;
        }

        public Transaction setCustomAnimation(FragmentInfo.AnimationInfo animationInfo) {
            Log.debug(logTag, "setCustomAnimation(): " + animationInfo);
            // Takes precedence over the animation of the FragmentInfo.
            this.animationInfo = animationInfo;
            return this;
        }

        /**
         * Order: chain, the callback's onStart, own processor, back stack strategy, the call below,
         * registered processors, then the callback's onComplete. A false from chain stops all of
         * these.
         */
        public void commit() {

            //replace, add or remove fragment
            if (!chain.execute()) {
                Log.debug(logTag, "commit aborted");
                return;
            }

            if (completeCallback != null) {
                // At this point the fragment has not been committed yet.
                completeCallback.onStart(fragment, fragmentInfo);
            }

            if (processor != null) {
                processor.onFragmentChanged(fragment, fragmentInfo);
            }

            String stgFragmentClazz = fragment.getClass().getSimpleName();
            Log.info(logTag, "commit(): " + stgFragmentClazz + "\n fragmentInfo - " + fragmentInfo + "\n fragmentTag - " + tag + "\n retainBackStack - " + backStackStrategy);

            // Must run before commit, because addToBackStack has no effect once the transaction is
            // committed. RESET empties the stack before this transaction lands, so the new
            // fragment becomes the base.
            applyBackStackStrategy(backStackStrategy);

            // commit schedules the transaction rather than running it at once, so the
            // notifications below can run before the fragment is attached.
            fragmentTransaction.commit();


            //notify fragment change
            Set<FragmentProcessor> processors = manager.processors;
            for (FragmentProcessor fragmentProcessor : processors) {
                fragmentProcessor.onFragmentChanged(fragment, fragmentInfo);
            }

            if (completeCallback != null) {
                completeCallback.onComplete(fragment, fragmentInfo);
            }
        }

        private void applyBackStackStrategy(FragmentInfo.BackStackStrategy backStackStrategy) {
            // The parameter shadows the field; with no strategy at all, the transaction stays off
            // the back stack.
            if (backStackStrategy == null && fragmentInfo != null) {
                backStackStrategy = fragmentInfo.getBackStackStrategy();
            }
            if (backStackStrategy == null) {
                return;
            }

            // Any value other than ADD or RESET leaves the back stack untouched.
            switch (backStackStrategy) {
                case ADD: {
                    // The entry is named by the tag, so popBackStackTo(tag) and isPreviousFragment
                    // can find it.
                    fragmentTransaction.addToBackStack(tag);
                    break;
                }
                case RESET: {
                    manager.fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    break;
                }
            }
        }

        /**
         * Lazily begins the FragmentTransaction and fixes the tag on the first call. It prefers a
         * fragment already registered under the tag, so the same tag does not get two instances.
         */
        private void prepareFragment(FragmentInfo info) {
            if (fragmentTransaction == null) {
                fragmentTransaction = manager.fragmentManager.beginTransaction();
            }
            if (tag == null) {
                tag = manager.getTag(info.getClazz(), tagSuffix);
            }

            this.fragmentInfo = info;
            this.fragment = manager.findFragmentByTag(tag);
            if (this.fragment == null) {
                this.fragment = manager.obtainFragment(info, false);
            }

            applyAnimation();
        }

        private void prepareFragment(Fragment f) {
            if (fragmentTransaction == null) {
                fragmentTransaction = manager.fragmentManager.beginTransaction();
            }
            if (tag == null) {
                tag = manager.getTag(f.getClass(), tagSuffix);
            }

            this.fragment = manager.findFragmentByTag(tag);
            if (this.fragment == null) {
                this.fragment = f;
            }

            // This may be null, in which case no default animation or back-stack strategy applies.
            this.fragmentInfo = FragmentInfo.findByFragmentClass(f.getClass());

            applyAnimation();
        }

        private void applyAnimation() {
            if (animationInfo != null) {
                // The four values map, in order, to enter, exit, pop-enter and pop-exit
                // animations.
                fragmentTransaction.setCustomAnimations(animationInfo.getEnterResIn(), animationInfo.getEnterResOut(), animationInfo.getExitResIn(), animationInfo.getExitResOut());
            } else {
                // With no explicit animation, the one from FragmentInfo is used if present;
                // otherwise the transaction runs without animation.
                if (fragmentInfo != null && fragmentInfo.hasAnimationInfo()) {
                    FragmentInfo.AnimationInfo animationInfo = fragmentInfo.getAnimationInfo();
                    fragmentTransaction.setCustomAnimations(animationInfo.getEnterResIn(), animationInfo.getEnterResOut(), animationInfo.getExitResIn(), animationInfo.getExitResOut());
                }
            }
        }
    }

    /**
     * The deferred operation; returning false makes commit stop before any callback or commit.
     */
    interface Chain {
        boolean execute();
    }

    /**
     * Called with the fragment that now occupies the content container and its FragmentInfo.
     */
    public interface FragmentProcessor {
        void onFragmentChanged(Fragment fragment, FragmentInfo fragmentInfo);
    }
}
