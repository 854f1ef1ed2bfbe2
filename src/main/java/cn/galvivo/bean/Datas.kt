/*
 * Mutable data classes mirror one JSON payload. Datas holds six lists, each tagged with its
 * snake_case key through json.JsonKey, and each list's element type is a nested class built the
 * same way. Every property except Activity.id has a default, so an object can be built with no
 * arguments, giving empty lists, empty strings, zeros and empty maps.
 */
package cn.galvivo.bean

/**
 * Lists default to listOf() and are non-null types, so a section left out reads as an empty list,
 * never null.
 */
data class Datas(
		@json.JsonKey("activity_list")
		var activityList: List<Activity> = listOf(),
		@json.JsonKey("college_list")
		var collegeList: List<College> = listOf(),
		@json.JsonKey("group_list")
		var groupList: List<Group> = listOf(),
		@json.JsonKey("topic_list")
		var topicList: List<Topic> = listOf(),
		@json.JsonKey("more_list")
		var moreList: List<SubModule> = listOf(),
		@json.JsonKey("user_list")
		var userList: List<User> = listOf()
) {
	/**
	 * Pairs a distance with the nested user record; distance defaults to 0.0.
	 */
	data class User(
			@json.JsonKey("distance")
			var distance: Double = 0.0,
			@json.JsonKey("user")
			var user: UserInfo = UserInfo()
	) {
		/**
		 * Only toString is overridden; equals, hashCode and copy are still generated from all
		 * eight constructor properties.
		 */
		data class UserInfo(
				@json.JsonKey("gender")
				var gender: String = "",
				@json.JsonKey("icon")
				var icon: String = "",
				@json.JsonKey("id")
				var id: Int = 0,
				@json.JsonKey("level")
				var level: Level = Level(),
				@json.JsonKey("location")
				var location: String = "",
				@json.JsonKey("name")
				var name: String = "",
				@json.JsonKey("route")
				var route: Map<*, *> = hashMapOf<Any, Any>(),
				@json.JsonKey("vip")
				var vip: Int = 0
		) {
			// The text form is labelled "User", like the JSON object it maps.
			override fun toString(): String =
					"User(gender=$gender, icon=$icon, id=$id, level=$level, location=$location, name=$name, route=$route, vip=$vip)"

			/**
			 * color, level and score default to an empty string and zeros.
			 */
			data class Level(
					@json.JsonKey("color")
					var color: String = "",
					@json.JsonKey("level")
					var level: Int = 0,
					@json.JsonKey("score")
					var score: Int = 0
			)
		}
	}

	/**
	 * route is an untyped Map<*, *>, so callers must cast its keys and values themselves; the same
	 * holds in the other classes here.
	 */
	data class Topic(
			@json.JsonKey("icon")
			var icon: String = "",
			@json.JsonKey("id")
			var id: Int = 0,
			@json.JsonKey("name")
			var name: String = "",
			@json.JsonKey("participant_count")
			var participantCount: Int = 0,
			@json.JsonKey("route")
			var route: Map<*, *> = hashMapOf<Any, Any>(),
			@json.JsonKey("topic_type")
			var topicType: Int = 0
	)

	data class Group(
			@json.JsonKey("desc")
			var desc: String = "",
			@json.JsonKey("id")
			var id: Int = 0,
			@json.JsonKey("logo_url")
			var logoUrl: String = "",
			@json.JsonKey("member_count")
			var memberCount: Int = 0,
			@json.JsonKey("route")
			var route: Map<*, *> = hashMapOf<Any, Any>(),
			@json.JsonKey("name")
			var name: String = ""
	)

	/**
	 * id has no default, so building an Activity always needs an id, unlike every other class in
	 * Datas.
	 */
	data class Activity(
			@json.JsonKey("count")
			var count: Int = 0,
			@json.JsonKey("desc")
			var desc: String = "",
			@json.JsonKey("id")
			var id: Int,
			@json.JsonKey("logo_url")
			var logoUrl: String = "",
			@json.JsonKey("route")
			var route: Map<*, *> = hashMapOf<Any, Any>(),
			@json.JsonKey("tag_url")
			var tagUrl: String = "",
			@json.JsonKey("title")
			var title: String = ""
	)

	data class College(
			@json.JsonKey("id")
			var id: Int = 0,
			@json.JsonKey("logo_url")
			var logoUrl: String = "",
			@json.JsonKey("route")
			var route: Map<*, *> = hashMapOf<Any, Any>()
	)

	/**
	 * id is a String here, while the other classes use Int ids.
	 */
	data class SubModule(
			@json.JsonKey("id")
			var id: String = "",
			@json.JsonKey("logo_url")
			var logoUrl: String = "",
			@json.JsonKey("route")
			var route: Map<*, *> = hashMapOf<Any, Any>(),
			@json.JsonKey("title")
			var title: String = ""
	)
}
