package com.elvavo.elvavo.debug;

class ConsoleTextView$ClearTextTask implements Runnable {
    final ConsoleTextView view;

    ConsoleTextView$ClearTextTask(ConsoleTextView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Runs on the main thread after previously posted appends.
        view.setText("");
    }
}
