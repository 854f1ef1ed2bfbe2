/*
 * Lists the members of the routine named by the intent's routine_id, fetching 20 at a time from
 * the given seq.
 */
package cn.galvivo.ui.activity;

import cn.galvivo.handler.LoginChecker;
import cn.galvivo.ormlite.model.User;

import java.util.List;

public class RoutineMemberList extends UserListActivity {

	@Override
	protected List<User> loadUsers(Object seq) {
		Integer routineId = getIntent().getIntExtra("routine_id",0);
		return LoginChecker.getRoutineMembers(routineId, seq, 20);
	}

}
