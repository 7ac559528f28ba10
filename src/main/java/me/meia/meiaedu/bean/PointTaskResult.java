package me.meia.meiaedu.bean;

import me.meia.meiaedu.common.bean.result.BaseResult;
import java.util.List;

/**
 * Reply of api/point/tasklist: the daily tasks and the newbie tasks.
 */
public class PointTaskResult extends BaseResult<PointTaskResult.Data> {

    public static class Data {

        private List<Daytask> daytask;
        private List<Newtask> newtask;

        public List<Daytask> getDaytask() {
            return daytask;
        }

        public List<Newtask> getNewtask() {
            return newtask;
        }

        /**
         * A task: its id, name, the points it gives, and how often it was done of how often it
         * counts.
         */
        public static class Daytask {

            private int id;
            private String name;
            private int num;
            private int donetime;
            private int maxtime;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public int getNum() {
                return num;
            }

            public int getDonetime() {
                return donetime;
            }

            public int getMaxtime() {
                return maxtime;
            }
        }

        /**
         * A newbie task has the same fields as a daily task.
         */
        public static class Newtask extends Daytask {
        }
    }
}
