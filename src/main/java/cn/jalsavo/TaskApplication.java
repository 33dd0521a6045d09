/*
 * Starts the Spring Boot application and registers the MyBatis mapper interfaces found in the
 * cn.jalsavo.task.mapper package as beans.
 */
package cn.jalsavo;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
@MapperScan("cn.jalsavo.task.mapper")
public class TaskApplication {

    public static void main(String[] args) {
        SpringApplication.run(TaskApplication.class, args);
    }
}
