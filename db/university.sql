-- Sample rows for mapping.ttl; db/start.sh loads this file afresh on every run.
DROP TABLE IF EXISTS attends;
DROP TABLE IF EXISTS teaches;
DROP TABLE IF EXISTS course;
DROP TABLE IF EXISTS student;
DROP TABLE IF EXISTS professor;
DROP TABLE IF EXISTS person;

CREATE TABLE person (
  id INT PRIMARY KEY,
  firstname VARCHAR(100),
  lastname VARCHAR(100) NOT NULL,
  email VARCHAR(100)
) ENGINE=InnoDB;

CREATE TABLE student (
  id INT PRIMARY KEY,
  semester INT DEFAULT 1,
  FOREIGN KEY (id) REFERENCES person (id)
) ENGINE=InnoDB;

CREATE TABLE professor (
  id INT PRIMARY KEY,
  room VARCHAR(20),
  FOREIGN KEY (id) REFERENCES person (id)
) ENGINE=InnoDB;

CREATE TABLE course (
  nr INT PRIMARY KEY,
  title VARCHAR(100)
) ENGINE=InnoDB;

CREATE TABLE attends (
  student INT NOT NULL,
  course INT NOT NULL,
  PRIMARY KEY (student, course),
  FOREIGN KEY (student) REFERENCES student (id),
  FOREIGN KEY (course) REFERENCES course (nr)
) ENGINE=InnoDB;

CREATE TABLE teaches (
  professor INT NOT NULL,
  course INT NOT NULL,
  PRIMARY KEY (professor, course),
  FOREIGN KEY (professor) REFERENCES professor (id),
  FOREIGN KEY (course) REFERENCES course (nr)
) ENGINE=InnoDB;

INSERT INTO person VALUES
  (1, 'Eve', 'Smith', 'smith@university.example'),
  (3, 'Alice', 'Jones', 'jones@university.example'),
  (1001, 'Dan', 'Brown', 'brown@university.example'),
  (1003, 'Fay', 'Green', NULL);
INSERT INTO student VALUES (1, 3), (1001, 2), (1003, 1);
INSERT INTO professor VALUES (3, 'B 101');
INSERT INTO course VALUES (101, 'CS 101'), (201, 'CS 201');
INSERT INTO attends VALUES (1, 101), (1001, 101), (1001, 201);
INSERT INTO teaches VALUES (3, 101), (3, 201);
