package be.rennetra.combowarehouse.entities;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * A team membership of the user. toString() is the team description (spinner label); equal when
 * the team ids are equal.
 */
public class AndroidTeamOfUser implements Serializable {
    private Team team;

    public Team getTeam() {
        return team;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AndroidTeamOfUser that = (AndroidTeamOfUser) o;
        return Objects.equals(teamId(), that.teamId());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(teamId());
    }

    @Override
    public String toString() {
        return team == null || team.getDescription() == null ? "" : team.getDescription();
    }

    private String teamId() {
        return team == null ? null : team.getTeamId();
    }

    /**
     * The team itself. userIds is the mutable list of its members' user ids.
     */
    public static class Team implements Serializable {
        private String teamId;
        private String description;
        private List<String> userIds;

        public String getTeamId() {
            return teamId;
        }

        public String getDescription() {
            return description;
        }

        public List<String> getUserIds() {
            return userIds;
        }
    }
}
