package cn.com.cf8.action;

/**
 * 网络动作监听 (UserManager.setActionListener 的参数类型).
 */
public interface NetListener {
}
