/*
 * Decides, commit by commit, which commits a JGit RevWalk keeps. include returns true to keep a
 * commit and may throw if objects are missing or unreadable. ALL is one shared filter that keeps
 * every commit.
 */
package unnamed;

import java.io.IOException;

import org.eclipse.jgit.errors.IncorrectObjectTypeException;
import org.eclipse.jgit.errors.MissingObjectException;

public abstract class RevFilter {
	/** Filter to include all commits. */
	public static final RevFilter ALL = new AllFilter();

	public abstract boolean include(org.eclipse.jgit.revwalk.RevWalk walker, org.eclipse.jgit.revwalk.RevCommit cmit)
			throws MissingObjectException, IncorrectObjectTypeException,
			IOException;

	/**
	 * Include all commits unconditionally.
	 */
	private static final class AllFilter extends RevFilter {
		@Override
		public boolean include(final org.eclipse.jgit.revwalk.RevWalk walker, final org.eclipse.jgit.revwalk.RevCommit c) {
			return true;
		}
	}
}
