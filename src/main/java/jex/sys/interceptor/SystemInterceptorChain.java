/*
 * Keeps system interceptors at the head of an interceptor chain whose root node holds no
 * interceptor. Each change copies the nodes below the root into a list with toChainList, edits
 * that list, then relinks it with setChain; the root refuses any non-null parent.
 */
package jex.sys.interceptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * SystemInterceptorChain 系统的拦截器链。
 *
 */
public class SystemInterceptorChain extends InterceptorChain {

	/**
	 * @param chain
	 *            子链。
	 */
	public SystemInterceptorChain(InterceptorChain chain) {
		// The root node carries no interceptor, and the given chain becomes its child.
		super(null, null);
		setChildChain(chain);
	}

	/**
	 *
	 * addSystemInterceptor(ISystemInterceptor) 添加系统拦截器。
	 *
	 * @param interceptor
	 *            指定的拦截器。
	 */
	protected void addSystemInterceptor(final ISystemInterceptor interceptor) {
		if (interceptor == null) {
			return;
		}
		List<InterceptorChain> listTmp = toChainList();
		InterceptorChain chainNew = new InterceptorChain(null, interceptor);
		if (listTmp.size() > 0) {
			InterceptorChain chainOld = null;
			for (int i = 0; i < listTmp.size(); i++) {
				chainOld = listTmp.get(i);
				// Inserting before the first non-system node, or before the first system node with
				// a lower load step, keeps system nodes in descending step order ahead of the
				// others; with steps 5 and 3, a new 4 gives 5, 4, 3, and an equal step goes after
				// the existing one.
				if (!(chainOld.getInterceptor() instanceof ISystemInterceptor)) {
					listTmp.add(i, chainNew);
					chainNew = null;
					break;
				} else if (((ISystemInterceptor) chainOld.getInterceptor()).getLoadOnStep() < interceptor.getLoadOnStep()) {
					listTmp.add(i, chainNew);
					chainNew = null;
					break;
				}
			}
			// Still set only when no slot was found, so the new node goes last.
			if (chainNew != null) {
				listTmp.add(chainNew);
			}
		} else {
			listTmp.add(chainNew);
		}
		setChain(listTmp);
	}

	/**
	 *
	 * removeSystemInterceptor(ISystemInterceptor) 移除系统拦截器；
	 *
	 * @param interceptor
	 *            指定的拦截器；
	 */
	protected void removeSystemInterceptor(ISystemInterceptor interceptor) {
		List<InterceptorChain> list = toChainList();
		Iterator<InterceptorChain> ite = list.iterator();
		while (ite.hasNext()) {
			// Nodes are matched by identity, and every node holding this instance is removed.
			if (ite.next().getInterceptor() == interceptor) {
				ite.remove();
			}
		}
		setChain(list);
	}

	/**
	 *
	 * toChainList() 把现有的过滤器链转换成List。
	 *
	 * @return List，现有的链表。
	 */
	protected List<InterceptorChain> toChainList() {
		List<InterceptorChain> result = new ArrayList<InterceptorChain>();
		if (getChildChain() != null) {
			InterceptorChain chainTmp = getChildChain();
			while (chainTmp != null) {
				result.add(chainTmp);
				chainTmp = chainTmp.getChildChain();
			}
			return result;
		} else {
			return result;
		}
	}

	/**
	 *
	 * setChain(List) 设置链。
	 *
	 * @param list
	 *            过滤器链。
	 */
	protected void setChain(List<InterceptorChain> list) {
		if (list != null && list.size() > 0) {
			InterceptorChain chainNew = list.get(0);
			InterceptorChain chainOld = null;
			// Each node is given the node before it as parent, so the list order becomes the chain
			// order.
			for (int i = 1; i < list.size(); i++) {
				chainOld = list.get(i);
				chainOld.setParentChain(chainNew);
				chainNew = chainOld;
			}
			setChildChain(list.get(0));
		} else {
			return;
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see jex.sys.interceptor.InterceptorChain#setParentChain(jex.sys.interceptor.InterceptorChain)
	 */
	@Override
	protected void setParentChain(InterceptorChain chain) {
		// Only null is accepted, which keeps this chain as the root.
		if (chain != null) {
			throw new IllegalStateException();
		}
	}
}
