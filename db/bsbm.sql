-- Sample rows for bsbm.ttl; db/start.sh loads this file afresh on every run.
DROP TABLE IF EXISTS productfeatureproduct;
DROP TABLE IF EXISTS productfeature;
DROP TABLE IF EXISTS product;
DROP TABLE IF EXISTS producer;
DROP TABLE IF EXISTS person;

CREATE TABLE producer (
  nr INT PRIMARY KEY,
  label VARCHAR(100)
) ENGINE=InnoDB;

CREATE TABLE product (
  nr INT PRIMARY KEY,
  label VARCHAR(100),
  producer INT,
  propertyNum1 INT,
  FOREIGN KEY (producer) REFERENCES producer (nr)
) ENGINE=InnoDB;

CREATE TABLE productfeature (
  nr INT PRIMARY KEY,
  label VARCHAR(100)
) ENGINE=InnoDB;

CREATE TABLE productfeatureproduct (
  product INT NOT NULL,
  productFeature INT NOT NULL,
  PRIMARY KEY (product, productFeature),
  FOREIGN KEY (product) REFERENCES product (nr),
  FOREIGN KEY (productFeature) REFERENCES productfeature (nr)
) ENGINE=InnoDB;

CREATE TABLE person (
  nr INT PRIMARY KEY,
  name VARCHAR(100)
) ENGINE=InnoDB;

INSERT INTO producer VALUES (1, 'Producer One'), (2, 'Producer Two');
INSERT INTO product VALUES (1, 'Product One', 1, 42), (2, 'Product Two', 2, NULL);
INSERT INTO productfeature VALUES (1, 'Feature One'), (2, 'Feature Two'), (3, 'Feature Three');
INSERT INTO productfeatureproduct VALUES (1, 1), (1, 2), (2, 3);
INSERT INTO person VALUES (1, 'Ann Reviewer'), (2, 'Ben Reviewer'), (3, 'Cora Reviewer');
