package com.elvavo.elvavo.debug;

class ConsoleTextView$2 implements Runnable {
    final ConsoleTextView view;

    ConsoleTextView$2(ConsoleTextView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Runs on the main thread after previously posted appends.
        view.setText("");
    }
}
