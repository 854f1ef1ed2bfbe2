package classgroup;

/**
 * The signed-in user's role in the class group being viewed (teacher, parent, student), for the class
 * schedule notice's analytics.
 */
public class ClassRoleManager {
    public static final ClassRoleManager instance = new ClassRoleManager();

    private String userRole;

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }
}
