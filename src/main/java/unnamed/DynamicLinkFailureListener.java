package unnamed;

final class DynamicLinkFailureListener implements cwp {
    final DynamicLinkLauncher.LinkListener listener;

    @Override
    public final void onFailure(Exception exception) {
        Logger.logException("DynamicLinkLauncher", "Exception -> ", exception);
        this.listener.onNoLink();
    }

    DynamicLinkFailureListener(DynamicLinkLauncher.LinkListener listener) {
        this.listener = listener;
    }
}
