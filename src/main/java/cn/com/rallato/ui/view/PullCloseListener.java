package cn.com.rallato.ui.view;

//关闭状态响应动画时
class PullCloseListener implements com.c.a.b {
	final PullLayout pullLayout;

	PullCloseListener(PullLayout pull) {
		pullLayout = pull;
	}

	@Override
	public void a(com.c.a.a_2 animation) {
		pullLayout.dragging = false;
		pullLayout.state = PullState.Close;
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
