package cn.com.rallato.app.fragment;

/**
 * Wraps grid.loadItems so it can be run on a thread.
 */
class RefreshRunnable implements Runnable {

	final ContactsGrid grid;

	RefreshRunnable(ContactsGrid contactsgrid) {
		grid = contactsgrid;
	}

	@Override
	public void run() {
		grid.loadItems();
	}
}
