package com.elvavo.elvavo.debug;

class ConsoleTextView$AppendTextTask implements Runnable {
    final ConsoleTextView view;
    final String text;

    ConsoleTextView$AppendTextTask(ConsoleTextView view, String text) {
        this.view = view;
        this.text = text;
    }

    @Override
    public void run() {
        // Runs on the main thread, where TextView may be modified.
        view.append(text);
    }
}
