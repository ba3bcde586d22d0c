package cn.com.rallato.app.fragment;

/**
 * Wraps grid.refresh so it can be posted as a Runnable.
 */
class RefreshRunnable implements Runnable {

	final ContactsGrid grid;

	RefreshRunnable(ContactsGrid contactsgrid) {
		grid = contactsgrid;
	}

	@Override
	public void run() {
		grid.refresh();
	}
}
