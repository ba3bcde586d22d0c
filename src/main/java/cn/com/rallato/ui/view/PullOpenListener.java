package cn.com.rallato.ui.view;

class PullOpenListener implements com.c.a.b {
	final PullLayout pullLayout;

	PullOpenListener(PullLayout pull) {
		pullLayout = pull;
	}

	@Override
	public void a(com.c.a.a_2 animation) {
		pullLayout.dragging = false;
		pullLayout.state = PullState.Open;
	}

	@Override
	public void b(com.c.a.a_2 animation) {
		pullLayout.dragging = true;
	}

	@Override
	public void c(com.c.a.a_2 animation) {
	}

	@Override
	public void d(com.c.a.a_2 animation) {
	}
}
