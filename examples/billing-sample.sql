-- Sample data for the BillingInvoice example: the medical office (office 1), a physician and a
-- patient with her billing address and health insurance.
INSERT INTO office.office (id, name, ucm_code, phone, information) VALUES (1, 'Cabinet du Parc', '000000-00', '81 00 00', 'Médecine générale');
INSERT INTO office.office_address (id, office_id, street_number, street_name, zip, locality, country, date) VALUES (1, 1, '12', 'Avenue du Parc', '9010', 'Ettelbruck', 'luxembourg', DATE '2020-01-01');
INSERT INTO office.physician (id, title, first_name, name, ucm_code) VALUES (2, 'Dr', 'Jean', 'Weber', '123456-78');
INSERT INTO patient.insurance (id, acronym, name) VALUES (3, 'CNS', 'Caisse nationale de santé');
INSERT INTO patient.patient (id, sur_name, first_name, birth_date, social_security_number) VALUES (4, 'Muller', 'Tom', DATE '2020-05-04', '2020050412345');
INSERT INTO patient.address (id, patient_id, type, street_number, street_name, zip, locality, country) VALUES (5, 4, 'billing', '3', 'Grand-Rue', '9050', 'Ettelbruck', 'luxembourg');
